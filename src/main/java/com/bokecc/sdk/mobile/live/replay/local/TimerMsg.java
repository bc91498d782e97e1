package com.bokecc.sdk.mobile.live.replay.local;

/**
 * 计算请求消息
 */

public class TimerMsg {
}
