/*
 * Declares a replay player's lifecycle, seek, display, audio, speed and statistics operations as
 * abstract methods, so callers can hold this type without depending on the concrete engine. The
 * only behaviour defined here is storing the event listener.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Base class of the replay media players. Subclasses report their events to mPlayerEventListener.
 */
public abstract class AbstractPlayer {

    // 播放器事件回调
    protected PlayerEventListener mPlayerEventListener;

    /**
     * Creates the underlying player and sets its listeners and options.
     */
    public abstract void initPlayer();

    public abstract void setOptions();

    public abstract void setDataSource(String path);

    public abstract void pause();

    public abstract void start();

    public abstract void stop();

    public abstract void prepareAsync();

    public abstract void reset();

    public abstract boolean isPlaying();

    // 单位毫秒
    public abstract void seekTo(long time);

    public abstract void release();

    // 单位毫秒
    public abstract long getCurrentPosition();

    // 单位毫秒
    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    /**
     * Gives the player a Surface directly; setDisplay below is the alternative that takes a
     * SurfaceHolder.
     */
    public abstract void setSurface(Surface surface);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setVolume(float v1, float v2);

    public abstract void setLooping(boolean isLooping);

    // 是否硬解码
    public abstract void setEnableMediaCodec(boolean isEnable);

    public abstract void setSpeed(float speed);

    public abstract long getTcpSpeed();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract float getDropFrameRate();

    public abstract float getSpeed(float speed);

    /**
     * A plain assignment with no null check, so passing null leaves subclasses with no listener to
     * report to.
     */
    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.mPlayerEventListener = playerEventListener;
    }
}
