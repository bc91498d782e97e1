/*
 * Handles a publish-stream socket event by refreshing live info at once and scheduling a
 * PlayUrlScheduler on the main handler 1000 ms later, which starts the play-URL fetch.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.common.log.base.ELog;
import io.socket.emitter.Emitter;

class PublishStreamListener implements Emitter.Listener {
    final DWLive live;

    PublishStreamListener(DWLive live) {
        this.live = live;
    }

    @Override
    public void call(Object... args) {
        ELog.i(DWLive.LOG_TAG, "onPublishStream...");
        live.updateLiveInfo();
        // 获取播放地址
        live.mainHandler.postDelayed(new PlayUrlScheduler(this), 1000);
    }
}
