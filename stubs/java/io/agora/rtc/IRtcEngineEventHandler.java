/*
 * Stand-in for io.agora.rtc.IRtcEngineEventHandler of the third-party RTC engine library: the
 * callbacks the stand-in RtcEngine makes and the project's handler overrides. Every callback does
 * nothing unless overridden.
 */
package io.agora.rtc;

/**
 * Declares only six callbacks; the library's handler has many more, none of which exist here.
 */
public abstract class IRtcEngineEventHandler {

    /** Statistics of the call that is being left; the stand-in keeps none. */
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }
}
