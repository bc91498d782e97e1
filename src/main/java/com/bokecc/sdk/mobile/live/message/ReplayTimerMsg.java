/*
 * Replay timer start or stop notice; its type-only constructor leaves msg null.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 抛出回放时间消息
 */
public class ReplayTimerMsg extends EventMessage {
    public static final int TIMER_START = 1; // 定时器启动
    public static final int TIMER_STOP = 2; // 定时器停止

    public ReplayTimerMsg(int type) {
        super(type);
    }

}
