package com.bokecc.sdk.mobile.live.message;

/**
 * 回看-自动可以消息
 */
public class CheckDocMsg extends EventMessage {

}
