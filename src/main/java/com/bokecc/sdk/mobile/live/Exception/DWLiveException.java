/*
 * Carries an ErrorCode beside the message, so callers can branch on the code instead of parsing
 * text.
 */
package com.bokecc.sdk.mobile.live.Exception;

/**
 * SDK异常，带有错误码
 */
public class DWLiveException extends Exception {

    private ErrorCode errorCode;

    public DWLiveException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
