package com.bokecc.sdk.mobile.live.replay.local;

/**
 * Request请求
 */

public class Request {
}
