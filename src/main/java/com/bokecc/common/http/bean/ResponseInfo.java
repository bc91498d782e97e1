/*
 * Holds a response body string and a header map from each name to its list of values, both set
 * once by the constructor and only readable afterwards.
 */
package com.bokecc.common.http.bean;

import java.util.List;
import java.util.Map;

/**
 * 请求返回内容
 */
public class ResponseInfo {

    private String body;

    private Map<String, List<String>> headers;

    public ResponseInfo(String body, Map<String, List<String>> headers) {
        this.body = body;
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
