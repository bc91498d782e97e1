/*
 * Stand-in for the native ijkplayer's IMediaPlayer interface: the four info codes and the four
 * player methods the SDK reads through this type, and the seven listener interfaces the SDK
 * implements. The player behind it is the stand-in IjkMediaPlayer in this package.
 */
package tv.danmaku.ijk.media.player;

/**
 * This interface has far fewer members than the ijkplayer one, which also declares setDataSource,
 * prepareAsync, pause, seekTo and release.
 */
public interface IMediaPlayer {

    /** First video frame shown after the player started. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** Playback stalled to fill its buffer. */
    int MEDIA_INFO_BUFFERING_START = 701;
    /** Playback resumed after a stall. */
    int MEDIA_INFO_BUFFERING_END = 702;
    /** First audio frame played after the player started. */
    int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    int getVideoWidth();

    int getVideoHeight();

    /** Length of the source in ms, or 0 when it has none (a live stream). */
    long getDuration();

    void start();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /** Returns true when the error was handled; false lets the player report completion too. */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
