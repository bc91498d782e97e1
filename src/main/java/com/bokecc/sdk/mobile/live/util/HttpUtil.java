/*
 * Static helpers for the SDK's HTTP requests: they build a URL-encoded query string from a
 * parameter map, move an address onto http or https, and compose the user-agent from the SDK
 * version and the device's Android release and model. The methods are independent of each other
 * and keep no state. The only shared value is the public LOG_LEVEL field, which any caller can
 * change.
 */
package com.bokecc.sdk.mobile.live.util;

import android.os.Build;

import com.bokecc.sdk.mobile.live.DWLiveEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Http请求工具类
 */
public class HttpUtil {

    /**
     * 请求日志级别
     */
    public enum HttpLogLevel {
        NONE, // 不输出
        GENERAL, // 输出响应码
        DETAIL // 输出请求地址和响应码
    }

    public static HttpLogLevel LOG_LEVEL = HttpLogLevel.NONE;

    /**
     * 拼接请求参数，不带前导"?"，值按UTF-8编码，null值按空串处理。
     * 例如 {userid=1, name=a b} 得到 "userid=1&name=a+b"
     */
    public static String createQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Pairs come out in the map's iteration order, so a HashMap gives no fixed order; the '&'
        // goes in only before the second and later pairs.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys are appended without encoding; only values pass through URLEncoder, which turns
            // spaces into '+'.
            sb.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                try {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 按https标志改写地址的协议头。"#"、本地路径等不带协议头的地址原样返回，"//"开头的地址补上协议头
     */
    public static String getUrl(String url, boolean https) {
        String scheme = https ? "https:" : "http:";
        if (url.startsWith("http://")) {
            return scheme + url.substring("http:".length());
        } else if (url.startsWith("https://")) {
            return scheme + url.substring("https:".length());
        } else if (url.startsWith("//")) {
            return scheme + url;
        }
        return url;
    }

    /**
     * 交给播放器的拉流地址，原样返回
     */
    public static String getPlayerRtmpUrl(String url) {
        return url;
    }

    /**
     * 请求头中的user-agent
     */
    public static String getUserAgent() {
        // The result has the shape 'LiveSDK-Android/<VERSION> (Android <release>; <model>)', read
        // fresh on each call.
        return "LiveSDK-Android/" + DWLiveEngine.VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
