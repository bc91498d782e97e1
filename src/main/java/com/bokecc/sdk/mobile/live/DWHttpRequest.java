/*
 * Three static helpers send an HTTP GET and return the response body as text, and one of them also
 * returns the server's Date header. Each gets its connection from SSLClient.getUrlConnection, uses
 * one timeout for both connect and read, asks for gzip, and reads the body line by line. Failure
 * never throws: a status other than 200, any exception or a null stream is logged and returns
 * null. The only shared state they read is HttpUtil.LOG_LEVEL, which controls how much is logged.
 */
package com.bokecc.sdk.mobile.live;

import android.util.Log;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.util.SSLClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public final class DWHttpRequest {

	/**
	 * 发出Get请求
	 * @param requestUrl 请求连接
	 * @param timeout 超时时间
	 * @return 返回Get请求结果
	 */
	public static String retrieve(final String requestUrl, int timeout) {
		// Declared before the try so the finally block can release whatever was opened, no matter
		// which step failed.
		HttpURLConnection conn = null;
		InputStream ins = null;
		BufferedReader reader = null;
		try {
			if (HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.DETAIL)
				Log.i("CCLive", "Request Url = " + requestUrl);

			URL url = new URL(requestUrl);
			
			conn = SSLClient.getUrlConnection(requestUrl, url);
			// The same value bounds both connecting and each read, in milliseconds; zero means
			// wait with no limit.
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
			conn.setRequestProperty("user-agent", HttpUtil.getUserAgent());
			conn.setRequestProperty("accept", "*/*");
			// Since gzip is requested here by hand, the content-encoding check below wraps the
			// stream in GZIPInputStream when the server compresses the body.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestMethod("GET");
	
			conn.connect();
			
			final int responseCode = conn.getResponseCode();
			
			// Any other status, including other 2xx codes such as 204, returns null, so callers
			// cannot tell it apart from a network failure.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.e("CCLive", "Request error，Response code: " + responseCode);
				return null;
			}
			
			// 获取数据流
			String contentEncoding = conn.getContentEncoding();
			// Uses contains rather than equals, so an encoding value such as "x-gzip" also
			// matches.
			if (contentEncoding != null && contentEncoding.contains("gzip")) {
				ins = new GZIPInputStream(conn.getInputStream());
			} else {
				ins = conn.getInputStream();
			}
			if (ins != null) {
				
				// 获取数据
				reader = new BufferedReader(new InputStreamReader(ins));
				String line = null;
				String retData = "";
				// Each line is rejoined with CRLF whatever its original ending was. For example, a
				// body "a\nb\n" gives lines "a" and "b", which build "a\r\nb\r\n".
				while ((line = reader.readLine()) != null) {
					retData += line + "\r\n";
				}
				// 除去最后一次回车分隔符
				if (!retData.equals("")) {
					// Cuts at the last CRLF, so the example above becomes "a\r\nb". An empty body
					// stays "" rather than null.
					retData = (String) retData.subSequence(0, retData.lastIndexOf("\r\n"));
				}

				return retData;
			}
			Log.e("CCLive", "Request " + requestUrl + "Failed, NULL Entity Stream");
		} catch (Exception e) {
			// Catches everything, including a malformed URL thrown by new URL and a timeout, so
			// the caller just sees null.
			ELog.e("CCLive", "Request " + requestUrl + "Failed, Reason = " + e.getLocalizedMessage());
		} finally {
			if(conn != null){
				// Disconnects before the streams are closed. An error while closing is only
				// printed, and the method's result does not change.
				conn.disconnect();
			}
			try {
				if(ins != null){
					ins.close();
				}
				if(reader != null){
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a caught exception or a null stream.
		return null;
	}

	/**
	 * 发出Get请求
	 * @param requestUrl 请求连接
	 * @param timeout 超时时间
	 * @param cookie 请求Header
	 * @return 返回Get请求结果
	 */
	public static String retrieve(String requestUrl, int timeout, String cookie) {
		HttpURLConnection conn = null;
		InputStream ins = null;
		BufferedReader reader = null;
		try {
			if (HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.DETAIL)
				Log.i("CCLive", "Request Url = " + requestUrl);

			URL url = new URL(requestUrl);
			
			conn = SSLClient.getUrlConnection(requestUrl, url);
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
			conn.setRequestProperty("user-agent", HttpUtil.getUserAgent());
			conn.setRequestProperty("accept", "*/*");
			// The cookie string is sent as it is given. Apart from this header and the status
			// logging, the method behaves like the two-argument overload.
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestMethod("GET");
	
			conn.connect();
			
			final int responseCode = conn.getResponseCode();
			
			// Logs the status at GENERAL or DETAIL, while the URL is logged only at DETAIL.
			if(HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.GENERAL || HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.DETAIL) {
				Log.i("CCLive", "Response Code = " + responseCode + "");
			}
			
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.e("CCLive", "Request error，Response code: " + responseCode);
				return null;
			}
			
			// 获取数据流
			String contentEncoding = conn.getContentEncoding();
			if (contentEncoding != null && contentEncoding.contains("gzip")) {
				ins = new GZIPInputStream(conn.getInputStream());
			} else {
				ins = conn.getInputStream();
			}
			if (ins != null) {
				
				// 获取数据
				reader = new BufferedReader(new InputStreamReader(ins));
				String line = null;
				String retData = "";
				while ((line = reader.readLine()) != null) {
					retData += line + "\r\n";
				}
				// 除去最后一次回车分隔符
				if (!retData.equals("")) {
					retData = (String) retData.subSequence(0, retData.lastIndexOf("\r\n"));
				}

				return retData;
			}
			Log.e("CCLive", "Request " + requestUrl + "Failed, NULL Entity Stream");
		} catch (Exception e) {
			// Unlike the two-argument overload, failures are logged with android.util.Log instead
			// of ELog.
			Log.e("CCLive", "Request " + requestUrl + "Failed, Reason = " + e.getLocalizedMessage());
		} finally {
			if(conn != null){
				conn.disconnect();
			}
			try {
				if(ins != null){
					ins.close();
				}
				if(reader != null){
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 发出Get请求
	 * @param requestUrl 请求连接
	 * @param timeout 超时时间
	 * @param cookie 请求Header
	 * @return 返回Get请求结果
	 */
	public static Response retrieveHeader(String requestUrl, int timeout, String cookie) {
		HttpURLConnection conn = null;
		InputStream ins = null;
		BufferedReader reader = null;
		try {
			if (HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.DETAIL)
				Log.i("CCLive", "Request Url = " + requestUrl);

			URL url = new URL(requestUrl);
			
			conn = SSLClient.getUrlConnection(requestUrl,url);
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
			conn.setRequestProperty("user-agent", HttpUtil.getUserAgent());
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestMethod("GET");
	
			conn.connect();
			
			final int responseCode = conn.getResponseCode();
			
			if(HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.GENERAL || HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.DETAIL) {
				Log.i("CCLive", "Response Code = " + responseCode + "");
			}
			
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.e("CCLive", "Request error，Response code: " + responseCode);
				return null;
			}
			
			// 获取数据流
			String contentEncoding = conn.getContentEncoding();
			if (contentEncoding != null && contentEncoding.contains("gzip")) {
				ins = new GZIPInputStream(conn.getInputStream());
			} else {
				ins = conn.getInputStream();
			}
			if (ins != null) {
				
				// 获取数据
				reader = new BufferedReader(new InputStreamReader(ins));
				String line = null;
				String retData = "";
				while ((line = reader.readLine()) != null) {
					retData += line + "\r\n";
				}
				// 除去最后一次回车分隔符
				if (!retData.equals("")) {
					retData = (String) retData.subSequence(0, retData.lastIndexOf("\r\n"));
				}

				// The Date header is read here, before finally disconnects. It is null if the
				// server sent none.
				return new Response(retData, conn.getHeaderField("Date"));
			}
			Log.e("CCLive", "Request " + requestUrl + "Failed, NULL Entity Stream");
		} catch (Exception e) {
			Log.e("CCLive", "Request " + requestUrl + "Failed, Reason = " + e.getLocalizedMessage());
		} finally {
			if(conn != null){
				conn.disconnect();
			}
			try {
				if(ins != null){
					ins.close();
				}
				if(reader != null){
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
		
	/**
	 * Holds the body text and the raw, unparsed Date header string. Both fields are public and can
	 * be changed.
	 */
	public static class Response {
		public String result;
		public String date;
		
		public Response(String result, String date) {
			this.result = result;
			this.date = date;
		}
	}
	
}
