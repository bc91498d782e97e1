/*
 * Runs on the main handler after socket authorization. It logs the player's state, restarts
 * playback when the player is playing or failed and no speed-control timer is alive, and then
 * reports the line count and quality list to the listener.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.common.log.base.ELog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AuthorizedStateTask implements Runnable {
    final AuthorizedListener authorizedListener;

    AuthorizedStateTask(AuthorizedListener authorizedListener) {
        this.authorizedListener = authorizedListener;
    }

    @Override
    public void run() {
        if (authorizedListener.live.player != null) {
            ELog.d(DWLive.LOG_TAG, String.format(Locale.getDefault(), "onAuthorized isPlaying:%b", authorizedListener.live.player.isPlaying()));
            ELog.d(DWLive.LOG_TAG, String.format(Locale.getDefault(), "onAuthorized isSpeedControlTimerAlive:%b", authorizedListener.live.player.isSpeedControlTimerAlive()));
            ELog.d(DWLive.LOG_TAG, String.format(Locale.getDefault(), "onAuthorized play state:%s", authorizedListener.live.player.getPlayState().toString()));
        }
        // 播放中或播放出错时，重新开始播放
        if (authorizedListener.live.player != null &&
                (authorizedListener.live.player.isPlaying() ||
                        authorizedListener.live.player.getPlayState() == DWLivePlayer.PlayerState.PLAY_ERROR) &&
                !authorizedListener.live.player.isSpeedControlTimerAlive()) {
            // Reached only when the player is playing or in PLAY_ERROR and
            // isSpeedControlTimerAlive() is false; any other player state is left as it is.
            authorizedListener.live.startPlayInternal(false);
        }
        if (authorizedListener.live.dwLiveListener != null) {
            // A multi-quality value of 1 selects getMultiQuality() for the list, and any other
            // value selects getQuality(). With no playInfo the listener gets 0 lines and an empty
            // list; otherwise the line count is the size of the host list for the line chosen by
            // useMainLine.
            if (authorizedListener.live.getRoomInfo().getMultiQuality() == 1) {
                authorizedListener.live.dwLiveListener.onInitFinished(authorizedListener.live.playInfo == null ? 0 : authorizedListener.live.playInfo.getHost(authorizedListener.live.useMainLine).size(), authorizedListener.live.playInfo == null ? new ArrayList<>() : authorizedListener.live.playInfo.getMultiQuality());
            } else {
                authorizedListener.live.dwLiveListener.onInitFinished(authorizedListener.live.playInfo == null ? 0 : authorizedListener.live.playInfo.getHost(authorizedListener.live.useMainLine).size(), authorizedListener.live.playInfo == null ? new ArrayList<>() : authorizedListener.live.playInfo.getQuality());
            }
        }
    }
}
