/*
 * Network-state event; it defines one type code, and any message text passes through to
 * EventMessage unchanged.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 网络状态消息类
 */
public class NetMsg extends EventMessage {

    public static final int NET_CONNECTED = 1; // 网络恢复，自动连接

    public NetMsg() {
    }

    public NetMsg(int type) {
        super(type);
    }

    public NetMsg(int type, String msg) {
        super(type, msg);
    }
}
