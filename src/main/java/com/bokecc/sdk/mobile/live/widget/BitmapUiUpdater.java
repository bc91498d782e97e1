/*
 * Applies the outcome of an ImageLoadTask download on the UI thread. A decoded bitmap is shown in
 * the marquee's image view at the task's requested size. A null bitmap is reported to the
 * marquee's image-failure listener, if one is set.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.graphics.Bitmap;
import android.view.ViewGroup;

class BitmapUiUpdater implements Runnable {
	final ImageLoadTask imageLoadTask;
	final Bitmap bitmap;

	BitmapUiUpdater(ImageLoadTask imageLoadTask, Bitmap bitmap) {
		this.imageLoadTask = imageLoadTask;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			imageLoadTask.marqueeView.imageView.setImageBitmap(bitmap);
			ViewGroup.LayoutParams params = imageLoadTask.marqueeView.imageView.getLayoutParams();
			params.width = imageLoadTask.imageWidth;
			params.height = imageLoadTask.imageHeight;
			imageLoadTask.marqueeView.imageView.setLayoutParams(params);
		} else {
			if (imageLoadTask.marqueeView.imgFailListener != null) {
				imageLoadTask.marqueeView.imgFailListener.onLoadMarqueeImgFail();
			}
		}
	}

}
