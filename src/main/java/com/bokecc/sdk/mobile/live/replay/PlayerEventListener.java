/*
 * Callbacks that IjkPlayer's native listeners forward to; IjkPlayer never passes a zero width or
 * height to onVideoSizeChanged.
 */
package com.bokecc.sdk.mobile.live.replay;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface PlayerEventListener {

    void onError(int errorType);

    void onCompletion();

    void onInfo(int what, int extra);

    void onPrepared();

    void onVideoSizeChanged(int width, int height);

    void onBufferUpdate(int percent);

    void onSeekComplete(IMediaPlayer iMediaPlayer);
}
