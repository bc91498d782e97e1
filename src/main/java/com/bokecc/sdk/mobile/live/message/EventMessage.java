/*
 * Base for the event messages: an integer type plus optional text. Subclasses only add type
 * constants and forward their constructors here; a constructor that omits msg leaves it null, and
 * type defaults to 0.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 事件消息基类
 */
public class EventMessage {
    private int type;
    private String msg;

    public EventMessage() {
    }

    public EventMessage(int type) {
        this.type = type;
    }

    public EventMessage(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
