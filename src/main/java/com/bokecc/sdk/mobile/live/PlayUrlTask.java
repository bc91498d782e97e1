/*
 * Fetches the play URL on a pool thread after a stream is published. On any failure it stops the
 * live session and reports an exception to the listener if one is set.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;

import java.io.IOException;

import org.json.JSONException;

class PlayUrlTask implements Runnable {
    final PlayUrlScheduler scheduler;

    PlayUrlTask(PlayUrlScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            // Passes true when the room's delay time is 0; on success it returns at once and skips
            // the failure handling below.
            scheduler.publishStreamListener.live.requestPlayRtmpUrl(scheduler.publishStreamListener.live.getRoomInfo().getDelayTime() == 0);
            return;
        } catch (JSONException e) {
            // 交由下方统一处理
        } catch (IOException e) {
            // 交由下方统一处理
        } catch (DWLiveException e) {
            // A DWLiveException is forwarded as it is, while JSON and IO failures fall through to
            // a generic GET_PLAY_URL_FAILED exception.
            scheduler.publishStreamListener.live.stop();

            if (scheduler.publishStreamListener.live.dwLiveListener != null) {
                scheduler.publishStreamListener.live.dwLiveListener.onException(e);
            }
            return;
        }
        scheduler.publishStreamListener.live.stop();

        if (scheduler.publishStreamListener.live.dwLiveListener != null) {
            scheduler.publishStreamListener.live.dwLiveListener.onException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败"));
        }
    }
}
