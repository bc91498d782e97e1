/*
 * Error event whose three type codes, 1 to 3, use their own numbering; any message text passes to
 * EventMessage unchanged.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 错误消息类
 */
public class ErrorMsg extends EventMessage {

    public static final int DP_LOAD_FAILED = 1; // ppt引擎加载失败
    public static final int GET_DOC_PAGE_INFO_FAILED = 2; // 跳转页面失败
    public static final int DATA_PARSE_FAILED = 3; // 聊天消息数据解析异常

    public ErrorMsg() {
    }

    public ErrorMsg(int type) {
        super(type);
    }

    public ErrorMsg(int type, String msg) {
        super(type, msg);
    }
}
