/*
 * Doc-related event; its type codes share numbering with other EventMessage subclasses, so type 1
 * here only has meaning together with the class.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 抛出Doc相关消息
 */
public class DocMsg extends EventMessage {
    public static final int DP_LOAD_SUCCESS = 1;

    public DocMsg() {
    }

    public DocMsg(int type) {
        super(type);
    }

    public DocMsg(int type, String msg) {
        super(type, msg);
    }
}
