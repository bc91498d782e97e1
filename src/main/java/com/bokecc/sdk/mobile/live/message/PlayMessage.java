/*
 * Live or replay playback event; only the type-only constructor exists, so msg stays null unless
 * setMsg is called afterwards.
 */
package com.bokecc.sdk.mobile.live.message;

/**
 * 直播/回放抛出信息
 */
public class PlayMessage extends EventMessage {
    public static final int PLAYER_ERROR = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int PLAYER_COMPLETE = 3;
    public static final int BUFFER_TIMEOUT = 4; // 播放器多次缓冲异常


    public PlayMessage(int type) {
        super(type);
    }
}
