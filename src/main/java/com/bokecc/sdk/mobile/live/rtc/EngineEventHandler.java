/*
 * Reads and writes RtcClient's package-visible fields directly at each callback: ccRender,
 * workerThread and listener are null-checked, while context and connectType are used as they are.
 * It also sets the static RtcClient.isSpeaking, which is shared by every client. remoteUid drives
 * the whole flow: the first decoded remote video sets it, and a join, a leave or that user going
 * offline clears it. Only the shown user going offline reaches RtcClient.disConnectSpeak.
 */
package com.bokecc.sdk.mobile.live.rtc;

import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Brings the third-party engine session up for RtcClient. The engine calls it on its own thread.
 * The remote party's first video shows the remote view in the CCRTCRender and enters the speak
 * state; that party going offline ends the session; an engine error reaches onSpeakError.
 */
class EngineEventHandler extends IRtcEngineEventHandler {
    private final RtcClient rtcClient;
    /**
     * The user whose video is shown, 0 while none is. Reset on every join, because one handler
     * serves every session of its RtcClient.
     */
    private volatile int remoteUid;

    EngineEventHandler(RtcClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        ELog.i("rtcclient", "onJoinChannelSuccess channel:" + channel + " uid:" + uid);
        // Cleared here as well, so a new session can show video even when the last one ended
        // without onUserOffline or onLeaveChannel.
        remoteUid = 0;
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        ELog.i("rtcclient", "onUserJoined uid:" + uid);
    }

    /**
     * Only the first remote party's video is shown. The view is made and handed to the engine at
     * once, so disConnectSpeak can find it in remoteView; it is added to the CCRTCRender on that
     * view's thread.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        ELog.i("rtcclient", "onFirstRemoteVideoDecoded uid:" + uid + " " + width + "x" + height);
        if (remoteUid != 0) {
            return;
        }
        remoteUid = uid;

        // Each field is copied to a local once, so a concurrent change in RtcClient cannot swap
        // the object between the null check and its use.
        final CCRTCRender ccRender = rtcClient.ccRender;
        WorkerThread workerThread = rtcClient.workerThread;
        if (ccRender != null) {
            // The view is created on the engine's thread, and only adding it to the view hierarchy
            // is posted to ccRender's thread.
            final SurfaceView view = RtcEngine.CreateRendererView(rtcClient.context);
            rtcClient.remoteView = view;
            ccRender.post(new Runnable() {
                @Override
                public void run() {
                    // Adding it hides CCRTCRender's own renderer through that view's onViewAdded.
                    ccRender.addView(view, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
            // Without an engine, the view is still recorded and added, but no remote video is set
            // up for it.
            if (workerThread != null && workerThread.getRtcEngine() != null) {
                workerThread.getRtcEngine().setupRemoteVideo(new VideoCanvas(view, 1, uid));
            }
        }

        // The same values as the peer-to-peer path: video only for audiovideo, audio always false,
        // and the size as "WxH".
        RtcClient.isSpeaking = true;
        RtcClient.RtcClientListener listener = rtcClient.listener;
        if (listener != null) {
            // For example, a 640x480 stream in AUDIOVIDEO mode reports (true, false, "640x480"),
            // and any other connect type reports false as the first value.
            listener.onEnterSpeak(rtcClient.connectType == RtcClient.RtcConnectType.AUDIOVIDEO, false,
                    width + "x" + height);
        }
    }

    /**
     * The shown party leaving ends the session as speak_disconnect_third_party does: the view is
     * removed, the channel left and the listener told through disConnectSpeak.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        ELog.i("rtcclient", "onUserOffline uid:" + uid + " reason:" + reason);
        // A different party leaving, or any offline while no one is shown, leaves the session
        // running.
        if (uid != remoteUid) {
            return;
        }
        // Cleared before disConnectSpeak, so a later first frame can be shown again.
        remoteUid = 0;
        RtcClient.isSpeaking = false;
        rtcClient.disConnectSpeak();
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        ELog.i("rtcclient", "onLeaveChannel");
        remoteUid = 0;
    }

    @Override
    public void onError(int err) {
        ELog.e("rtcclient", "rtc engine error:" + err);
        RtcClient.RtcClientListener listener = rtcClient.listener;
        if (listener != null) {
            // Every engine error is reported, even during a session that is already running, and
            // the numeric code appears only in the message text.
            listener.onSpeakError(new DWLiveException(ErrorCode.CONNECT_SERVICE_FAILED, "rtc engine error:" + err));
        }
    }
}
