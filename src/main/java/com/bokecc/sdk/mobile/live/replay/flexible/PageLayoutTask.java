/*
 * Lays out a page rendered through the SDK: scales it to the device screen width, sizes the
 * DocView, shows the page bitmap in the image view, and loads the page's HTML into the web view.
 */
package com.bokecc.sdk.mobile.live.replay.flexible;

import android.view.View;

import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.util.DevicesUtil;
import com.bokecc.sdk.mobile.live.widget.DocWebViewClient;

class PageLayoutTask implements Runnable {
	final PageInfo pageInfo;
	final ReplayMessageHandler handler;

	PageLayoutTask(ReplayMessageHandler handler, PageInfo info) {
		this.handler = handler;
		this.pageInfo = info;
	}

	@Override
	public void run() {
		int deviceScreenWidth = DevicesUtil.getDeviceScreenWidth(handler.replay.context);
		// Height is scaled by screen width over page width to keep the aspect ratio. Example: a
		// 1024×768 page on a 1080-wide screen becomes 1080×810.
		pageInfo.setHeight((int) (pageInfo.getHeight() * ((float) deviceScreenWidth / pageInfo.getWidth())));
		pageInfo.setWidth(deviceScreenWidth);
		handler.replay.docView
				.setDocLayoutParams(pageInfo.getWidth(), pageInfo.getHeight(),
						handler.replay.isPortrait(), false);
		handler.replay.docWebView.setWebViewClient(new DocWebViewClient(
				handler.replay.docWebView
		));
		handler.replay.docImageView.setVisibility(View.VISIBLE);
		handler.replay.docImageView.setBackgroundBitmap(pageInfo);
		// A page URL ending in .jpg is turned into its /index.html counterpart and loaded; any
		// other URL leaves the web view's content as it was.
		if (pageInfo.getPageUrl() != null && pageInfo.getPageUrl().endsWith(".jpg")) {
			String encryptDocPath = pageInfo.getPageUrl().replace(
					".jpg", "/index.html"
			);
			handler.replay.docWebView.loadUrl(encryptDocPath);
		}
		handler.replay.docWebView.setVisibility(View.VISIBLE);
	}
}
