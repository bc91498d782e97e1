/*
 * Downloads a marquee image off the UI thread and posts the result, null included, to the
 * activity's UI thread as a BitmapUiUpdater, which applies the stored size.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.app.Activity;
import android.graphics.Bitmap;

class ImageLoadTask implements Runnable {
	final MarqueeView marqueeView;
	final String url;
	final Activity activity;
	final int imageWidth;
	final int imageHeight;

	ImageLoadTask(MarqueeView marqueeView, String url, Activity activity, int width, int height) {
		this.marqueeView = marqueeView;
		this.url = url;
		this.activity = activity;
		this.imageWidth = width;
		this.imageHeight = height;
	}

	@Override
	public void run() {
		final Bitmap bitmap = marqueeView.downloadBitmap(url);
		// Nothing is posted when the activity is absent or finishing, so a failed load then
		// reaches no listener.
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new BitmapUiUpdater(this, bitmap));
		}
	}

}
