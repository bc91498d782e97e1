/*
 * Mutable event object posted by LocalTask. type holds one of the constants below, taskId ties the
 * event to the task that posted it, and data, extra1 and msg carry the payload that type selects.
 * For example, GET_TEMPLATE_ROOM carries a TemplateInfo in data and a RoomInfo in extra1, and
 * GET_PAGE carries the page changes in data and the time-sorted page infos in extra1. Both error
 * types put their text in msg.
 */
package com.bokecc.sdk.mobile.live.replay.local;

public class LocalTaskAck {
    public final static int ERROR = 1;
    public final static int ON_PARSER_REPLAY_ERROR = 2;

    public final static int GET_PLAY_URL = 3;
    public final static int GET_TEMPLATE_ROOM = 4;
    public final static int GET_LIVEINFO = 5;
    public final static int GET_BROADCAST = 6;
    public final static int GET_CHATMSG = 7;
    public final static int GET_QAMSG = 8;

    public final static int GET_PAGE = 9;
    public final static int GET_DRAW = 10;
    public final static int INIT_FINISHED = 11;

    private Object data;
    private int type;
    private long taskId;
    private String msg;
    private Object extra1;
    private Object extra2;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getExtra1() {
        return extra1;
    }

    public void setExtra1(Object extra1) {
        this.extra1 = extra1;
    }


    public void setExtra2(Object extra2) {
        this.extra2 = extra2;
    }


    public Object getExtra2() {
        return extra2;
    }
}
