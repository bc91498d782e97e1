/*
 * Opens a connection for the given URL object and returns it as an HttpURLConnection with every
 * setting left at its default.
 */
package com.bokecc.sdk.mobile.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 创建请求连接。https地址使用系统默认的证书校验
 */
public class SSLClient {

    public static HttpURLConnection getUrlConnection(String requestUrl, URL url) throws IOException {
        // The cast throws ClassCastException for a URL whose protocol is not http or https, such
        // as a file: URL.
        return (HttpURLConnection) url.openConnection();
    }
}
