/*
 * Carries a replay event as an integer type plus a string payload. It does not extend
 * EventMessage, so it keeps its own type and data fields and is handled apart from that family.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 文档播放过程抛出消息
 */
public class DWReplayMsg {
    public static final int REPLAY_ERROR = 1; // 回放错误
    public static final int ON_GET_PLAY_URL_SUCCESS = 2; // 获取回放地址成功
    public static final int ON_GET_LOCAL_URL_SUCCESS = 3; // 使用本地缓存地址

    private int type;
    private String data;

    /**
     * The no-argument form leaves type at 0, which matches none of the constants above, and data
     * null until the setters run.
     */
    @SuppressWarnings("unused")
    public DWReplayMsg() {
    }

    public DWReplayMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * 消息内容
     *
     * @return
     */
    public String getData() {
        return this.data;
    }

    /**
     * 设置消息内容
     *
     * @param data
     */
    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
