/*
 * On a failed socket reconnect, reports code 405 for the current pusher URL, marks the socket
 * disconnected, chooses the next pusher URL and posts a ReconnectTask to the main handler.
 */
package com.bokecc.sdk.mobile.live;

import android.text.TextUtils;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.util.report.ReportLogUtils;
import io.socket.emitter.Emitter;

class ReconnectFailedListener implements Emitter.Listener {
    final DWLive live;

    ReconnectFailedListener(DWLive live) {
        this.live = live;
    }

    @Override
    public void call(Object... args) {
        ELog.i(DWLive.LOG_TAG, "socket:onReconnectFailed");
        ReportLogUtils.getInstance().reportPusher(405, live.currentPusherUrl);
        live.socketConnected = false;
        // With a backup URL set, the current URL alternates between primary and backup, and a
        // current URL that matches neither is left unchanged. Without a backup it is always reset
        // to the primary.
        if (live.backupPusherUrl != null && !TextUtils.isEmpty(live.backupPusherUrl)) {
            if (live.currentPusherUrl.equals(live.backupPusherUrl)) {
                live.currentPusherUrl = live.primaryPusherUrl;
            } else if (live.currentPusherUrl.equals(live.primaryPusherUrl)) {
                live.currentPusherUrl = live.backupPusherUrl;
            }
        } else {
            live.currentPusherUrl = live.primaryPusherUrl;
        }
        live.mainHandler.post(new ReconnectTask(this));
    }
}
