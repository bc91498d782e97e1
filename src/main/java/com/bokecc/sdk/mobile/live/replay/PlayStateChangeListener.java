/*
 * Callback that receives a DWReplayPlayer.State value describing playback state.
 */
package com.bokecc.sdk.mobile.live.replay;

public interface PlayStateChangeListener {
    void onPlayStateChange(DWReplayPlayer.State state);
}
