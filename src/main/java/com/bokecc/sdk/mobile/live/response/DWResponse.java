/*
 * An immutable pair of a result code and a message, both set only by the constructor.
 */
package com.bokecc.sdk.mobile.live.response;

/**
 * 请求结果，code为2000表示成功，4000-4003表示失败
 */
public class DWResponse {
    private int code;
    private String msg;

    public DWResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }
}
