/*
 * General-purpose event with no type constants of its own, so callers choose the type value.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 抛出普通消息
 */
public class NormalMsg extends EventMessage {
    public NormalMsg() {
    }

    public NormalMsg(int type) {
        super(type);
    }

    public NormalMsg(int type, String msg) {
        super(type, msg);
    }
}
