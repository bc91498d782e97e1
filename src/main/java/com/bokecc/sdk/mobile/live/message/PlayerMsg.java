/*
 * Player event; PLAYER_ERROR here and PlayMessage.PLAYER_ERROR both equal 1 but are separate
 * types, told apart by class.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 播放器相关消息通知
 */
public class PlayerMsg extends EventMessage {
    public static final int PLAYER_ERROR = 1; //播放出错
    public static final int START_PREPARE = 2; // 直播准备开始

    public PlayerMsg() {
    }

    public PlayerMsg(int type) {
        super(type);
    }

    public PlayerMsg(int type, String msg) {
        super(type, msg);
    }
}
