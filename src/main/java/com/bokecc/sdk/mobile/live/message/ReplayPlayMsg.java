/*
 * Holds one value, set only in the constructor and exposed only through its getter.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 回放播放出错，从指定位置重试的消息
 */
public class ReplayPlayMsg extends EventMessage {
    private long retryPosition; // 重试开始位置（毫秒）

    public ReplayPlayMsg(long retryPosition) {
        this.retryPosition = retryPosition;
    }

    public long getRetryPosition() {
        return retryPosition;
    }
}
