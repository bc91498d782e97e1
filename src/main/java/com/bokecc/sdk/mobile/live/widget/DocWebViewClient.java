/*
 * Watches page loads in a DocWebView and recovers the document frame when it fails. When a page
 * whose URL starts with URLConstant.BASE_DP_URL finishes and the view's dpFrameLoadSuccess flag is
 * still unset, the client schedules a delayed recover() on the view. onPageStarted re-arms the
 * loadFinished guard, onPageFinished feeds checkDpLoad, and checkDpLoad either resets the retry
 * counter or schedules a retry. release() drops the view reference, so later checks and any
 * pending retry do nothing. The error callbacks only log.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sdk.mobile.live.URLConstant;
import com.bokecc.common.log.base.ELog;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DocWebViewClient extends WebViewClient {

	private int retryCount = 0;
	/**
	 * Wait before each recovery attempt, in milliseconds, indexed by attempt number; the last
	 * entry is reused for every attempt past the end.
	 */
	private int[] retryDelays = new int[]{3000,3000,3000,3000,4000};
	private DocWebView webView;
	private boolean loadFinished = false;
	
	public DocWebViewClient(DocWebView webView){
		this.webView = webView;
	}
	private void tryRecoverDp() {
		if (null == webView) {
			ELog.e("DocWebViewClient", "tryRecoverDp failed. webView is null");
			return;
		}
		// The index is capped at the last slot. retryCount 0 waits 3000 ms, 4 waits 4000 ms, and 9
		// also waits 4000 ms.
		int delayIndex = retryCount >= retryDelays.length ? retryDelays.length - 1 : retryCount;
		retryCount ++;
		final int delays = retryDelays[delayIndex];
		ELog.i("DocWebViewClient", "start try:" + retryCount);
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// release() may have nulled the view while this runnable was waiting.
				if (null == webView) {
					return;
				}
				// The frame may have loaded during the delay, in which case no recovery is needed.
				if (webView.dpFrameLoadSuccess) {
					return;
				}
				ELog.i("DocWebViewClient", "try to recover dp. times:" + retryCount);
				webView.recover();
			}
		}, delays);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		ELog.i("DocWebViewClient", "onPageStarted...");
		// Re-arms checkDpLoad so it runs once for this new load.
		loadFinished = false;
	}
	
	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		ELog.i("DocWebViewClient", "...onPageFinished...");
		checkDpLoad(url);
	}
	
	/**
	 * Logs resource errors reported on API 23 and above.
	 */
	@Override
	public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(webView, request, error);
		ELog.d(DocWebViewClient.class, "onReceivedError thread:"+Thread.currentThread().getName());
		if (Build.VERSION.SDK_INT >= 23) {
			ELog.e("DocWebViewClient", "onReceivedError Build.VERSION.SDK_INT > 23: error, ErrorCode = " 
			+ error.getErrorCode() + " Description " + error.getDescription());
			if (error.getErrorCode() != -2 && error.getErrorCode() != -8) {
				error.getErrorCode();
			}
		}
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		super.onReceivedError(webView, errorCode, description, failingUrl);
		ELog.d(DocWebViewClient.class, "onReceivedError thread:"+Thread.currentThread().getName());
		if (Build.VERSION.SDK_INT < 23) {
			ELog.e("DocWebViewClient", "onReceivedError< 23: error, ErrorCode：" + errorCode + " Description：" + description);
		}
	}
	
	void checkDpLoad(String url) {
		ELog.i("DocWebViewClient", "check dp load:loadFinished:" + loadFinished);
		// A second finish callback for the same load is ignored, so one load never schedules two
		// retries.
		if (loadFinished) {
			return;
		}
		loadFinished = true;
		if (null == webView) {
			ELog.i("DocWebViewClient", "webview has release");
			return;
		}
		// Loading is over whether it succeeded or not, so the flag is cleared before the URL
		// filters run.
		webView.dpFrameIsLoading = false;
		if (TextUtils.isEmpty(url)) {
			Log.e("DocWebViewClient", "checkDpLoad url is null");
			return;
		}
		if (!url.startsWith(URLConstant.BASE_DP_URL)) {
			return;
		}
		if (webView.dpFrameLoadSuccess) {
			// A success resets the counter, so the next failure starts again at the shortest
			// delay.
			retryCount = 0;
		} else {
			tryRecoverDp();
		}
	}
	
	public void release() {
		// Pending runnables still hold this client but see a null view and return.
		webView = null;
		retryCount = 0;
	}
}
