/*
 * Holds the outcome of a punch-in request as two flags, both false until set; the class does no
 * parsing and only stores what its setters receive.
 */
package com.bokecc.sdk.mobile.live.pojo;

/**
 * 签到结果信息
 */
public class PunchCommitRespone {

    private boolean success; // 表示打卡是否成功

    private boolean repeat; // 标记是否重复打卡

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
