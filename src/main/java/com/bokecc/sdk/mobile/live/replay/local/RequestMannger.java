package com.bokecc.sdk.mobile.live.replay.local;

/**
 * 请求处理
 */

public class RequestMannger {
}
