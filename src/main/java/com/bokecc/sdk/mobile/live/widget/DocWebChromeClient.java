/*
 * Each override logs and then returns the base WebChromeClient result, so behaviour beyond logging
 * stays the default. Only progress reaching 100 has a further effect.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.graphics.Color;
import android.util.Log;

import com.bokecc.common.log.base.ELog;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 文档界面WebChromeClient
 * <p>
 * Routes document WebView events to the logs and, when the page fully loads, to the paired
 * DocWebViewClient.
 */
class DocWebChromeClient extends WebChromeClient {

	private static final String logTag = DocWebChromeClient.class.getSimpleName();

	private DocWebView webView;

	/**
	 * When this is null, reaching full progress does nothing beyond logging.
	 */
	private DocWebViewClient webViewClient;

	public DocWebChromeClient(DocWebView webView, DocWebViewClient webViewClient) {
		this.webView = webView;
		this.webViewClient = webViewClient;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		ELog.d(logTag, "onConsoleMessage:" + consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}

	/**
	 * Full progress is acted on only when a DocWebViewClient was given. It receives the URL of the
	 * WebView passed in, while the white background goes on the DocWebView field, which the
	 * parameter of the same name shadows.
	 */
	public void onProgressChanged(WebView webView, int newProgress) {
		Log.i(logTag, "Chrome Client onProgressChanged =" + newProgress);
		if (newProgress == 100 && webViewClient != null) {
			webViewClient.checkDpLoad(webView.getUrl());
			this.webView.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public boolean onJsTimeout() {
		Log.e(logTag, "Chrome Client onJsTimeout");
		return super.onJsTimeout();
	}

	@Override
	public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
		Log.e(logTag, "Chrome Client onJsConfirm");
		return super.onJsConfirm(webView, url, message, result);
	}
}
