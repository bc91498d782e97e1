/*
 * Handles the socket's authorized event: unless an RTC client exists and RtcClient.isSpeaking is
 * set, it starts the room user-count timer and posts an AuthorizedStateTask to the main handler
 * for the rest of the work.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.rtc.RtcClient;
import io.socket.emitter.Emitter;

class AuthorizedListener implements Emitter.Listener {
    final DWLive live;

    AuthorizedListener(DWLive live) {
        this.live = live;
    }

    @Override
    public void call(Object... args) {
        if (live.rtcClient != null && RtcClient.isSpeaking) {
            return;
        }

        ELog.i(DWLive.LOG_TAG, "socket onAuthorized 授权成功");
        live.startRoomUserCountTimer();
        live.mainHandler.post(new AuthorizedStateTask(this));
    }
}
