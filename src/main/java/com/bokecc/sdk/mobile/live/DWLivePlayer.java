package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.view.Surface;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.PlayInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.ReportHelper;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.bokecc.sdk.mobile.live.util.report.PlayStartFlag;
import com.bokecc.sdk.mobile.live.util.report.PlayTimeFlag;
import com.bokecc.sdk.mobile.live.util.report.ReportLogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live room's player. It wraps one IjkMediaPlayer (a final class), which DWLive resets,
 * configures and prepares for every play. Player events go to the DWLiveListener, and the live
 * play reports are sent from here: the login and play reports and onStatisticsParams at the first
 * rendering after setFirstPlay(true), the start report once audio and video rendering have both
 * started, and then a heartbeat every 60 s.
 */
public class DWLivePlayer {
    private final static String TAG = "DWLivePlayer";

    private IjkMediaPlayer mediaPlayer;
    private Surface surface;
    private PlayerState playState = PlayerState.IDLE;
    private DWLiveListener liveListener;
    private PlayInfo playInfo;
    private boolean firstPlay;
    private DWLive.PlayMode playMode = DWLive.PlayMode.VIDEO;
    private int quality;
    private int playSourceIndex;
    private String playUrl;
    private Map<String, String> statisticsParams;
    private final PlayStartFlag playStartFlag = new PlayStartFlag();
    private final PlayTimeFlag playTimeFlag = new PlayTimeFlag();
    private Timer speedTimer;
    private TimerTask speedTask;
    private int heartbeatCount = 0;

    public enum PlayerState {
        IDLE,
        PREPARING,
        PREPARED,
        PLAYING,
        BUFFERING,
        COMPLETED,
        PLAY_ERROR
    }

    public DWLivePlayer(Context context) {
        createPlayer();
    }

    private void createPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * Drops the source and options of the last play. The native player also drops the surface on
     * reset, so the kept one is set again. After onLiveDestroy this makes a new native player.
     */
    public void reset() {
        stopHeartbeatTimer();
        if (mediaPlayer == null) {
            createPlayer();
        } else {
            mediaPlayer.reset();
        }
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        playState = PlayerState.IDLE;
    }

    public static void native_profileBegin(String libName) {
        IjkMediaPlayer.native_profileBegin(libName);
    }

    public void setOption(int category, String name, long value) {
        if (mediaPlayer != null) {
            mediaPlayer.setOption(category, name, value);
        }
    }

    public void setOption(int category, String name, String value) {
        if (mediaPlayer != null) {
            mediaPlayer.setOption(category, name, value);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setDataSource(String url) throws IOException {
        playUrl = url;
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(url);
        }
    }

    /**
     * Throws IllegalStateException when no source is set; DWLive catches it.
     */
    public void prepareAsync() {
        if (mediaPlayer == null) {
            throw new IllegalStateException("player destroyed, reset first");
        }
        playStartFlag.startPlay();
        playStartFlag.setVideoStart(false);
        playStartFlag.setAudioStart(false);
        playStartFlag.setReportSuccess(false);
        playTimeFlag.release();
        mediaPlayer.prepareAsync();
        playState = PlayerState.PREPARING;
    }

    /**
     * DWLive.stop() does not catch, so an IllegalStateException is only logged.
     */
    public void stop() {
        stopHeartbeatTimer();
        playState = PlayerState.IDLE;
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            ELog.e(TAG, "stop failed: " + e.getMessage());
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public Surface getSurface() {
        return surface;
    }

    public void setLiveListener(DWLiveListener liveListener) {
        this.liveListener = liveListener;
    }

    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    /**
     * With true, the next rendering start sends the login and play reports once.
     */
    public void setFirstPlay(boolean firstPlay) {
        this.firstPlay = firstPlay;
    }

    /**
     * Kept for the heartbeat report, which tells audio-only from video playback.
     */
    public void setPlayMode(DWLive.PlayMode playMode) {
        this.playMode = playMode;
    }

    /**
     * Kept for the reports; the next prepare of DWLive plays the quality.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Kept for the reports; DWLive prepares the new source itself.
     */
    public void setCurrentPlaySourceIndex(int index) {
        this.playSourceIndex = index;
    }

    public PlayerState getPlayState() {
        return playState;
    }

    /**
     * True while the heartbeat timer runs, that is from the start of audio and video rendering
     * until stop, reset, an error, completion or onLiveDestroy.
     */
    public boolean isSpeedControlTimerAlive() {
        return speedTimer != null;
    }

    /**
     * Stops the reports, forgets the listener and releases the native player.
     */
    public void onLiveDestroy() {
        stopHeartbeatTimer();
        liveListener = null;
        statisticsParams = null;
        playState = PlayerState.IDLE;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void markRenderStart(boolean isVideo) {
        if (isVideo) {
            playStartFlag.setVideoStart(true);
        } else {
            playStartFlag.setAudioStart(true);
        }
        if (playStartFlag.isVideoStart() && playStartFlag.isAudioStart()) {
            startHeartbeatTimer();
            playStartFlag.setAudioStart(false);
            playStartFlag.setVideoStart(false);
            if (!playStartFlag.isReportSuccess()) {
                ReportLogUtils.getInstance().reportStartPlay(200, playUrl, 0, playStartFlag.getPlaySuccessEt(), null);
                playStartFlag.setReportSuccess(true);
            }
        }
    }

    /**
     * Runs at most once per setFirstPlay(true). The parameters name the room, the live, the
     * viewer, the quality and the line.
     */
    private void sendLiveReports() {
        if (!firstPlay) {
            return;
        }
        firstPlay = false;
        RoomInfo roomInfo = DWLive.getInstance().getRoomInfo();
        if (roomInfo == null || playInfo == null) {
            return;
        }
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("roomid", roomInfo.getId());
        params.put("liveid", playInfo.getLiveId());
        Viewer viewer = DWLive.getInstance().getViewer();
        if (viewer != null) {
            params.put("viewerid", viewer.getId());
        }
        params.put("quality", String.valueOf(quality));
        params.put("line", String.valueOf(playSourceIndex));
        statisticsParams = params;
        if (liveListener != null) {
            liveListener.onStatisticsParams(new HashMap<>(params));
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ReportHelper.sendLiveLoginReport(new LinkedHashMap<>(params));
                Map<String, String> playParams = new LinkedHashMap<>(params);
                playParams.put("result", "0");
                ReportHelper.sendLivePlayReport(playParams);
            }
        });
    }

    /**
     * The first beat is sent after 60 s, then one every 60 s.
     */
    private void startHeartbeatTimer() {
        if (null != speedTimer && null != speedTask) return;
        final int playerStatus = playMode == DWLive.PlayMode.SOUND
                ? ReportLogUtils.PlayType.AUDIO : ReportLogUtils.PlayType.VIDEO;
        speedTimer = new Timer("speed-control-timer", true);
        speedTask = new TimerTask() {
            @Override
            public void run() {
                heartbeatCount++;
                boolean bufferFlag = false;
                // An open stall is closed so it counts in this beat, and reopened afterwards.
                if (playTimeFlag.getStartBufferTime() > 0) {
                    playTimeFlag.bufferEnd();
                    bufferFlag = true;
                }
                ReportLogUtils.getInstance().reportHeartbeat("", playTimeFlag.getBufferTime(), playTimeFlag.getBufferCount(),
                        heartbeatCount, playerStatus, playStartFlag.getStartPlayTime(), playUrl);
                Map<String, String> params = statisticsParams;
                if (params != null) {
                    ReportHelper.sendLivePlayHeartBeat(new LinkedHashMap<>(params));
                }
                playTimeFlag.release();
                if (bufferFlag) {
                    playTimeFlag.bufferStart();
                }
            }
        };
        speedTimer.schedule(speedTask, 60 * 1000, 60 * 1000);
    }

    private void stopHeartbeatTimer() {
        playTimeFlag.release();
        if (null != speedTask) {
            speedTask.cancel();
            speedTask = null;
        }
        if (null != speedTimer) {
            speedTimer.cancel();
            speedTimer = null;
        }
    }

    private void notifyLiveStatus(DWLive.PlayStatus status) {
        if (liveListener != null) {
            liveListener.onLiveStatus(status);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            ELog.i(TAG, "prepared");
            playState = PlayerState.PREPARED;
            notifyLiveStatus(DWLive.PlayStatus.PLAYING);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    playState = PlayerState.BUFFERING;
                    playTimeFlag.bufferStart();
                    notifyLiveStatus(DWLive.PlayStatus.LOADING);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    playState = PlayerState.PLAYING;
                    playTimeFlag.bufferEnd();
                    notifyLiveStatus(DWLive.PlayStatus.PLAYING);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    playState = PlayerState.PLAYING;
                    sendLiveReports();
                    markRenderStart(true);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    playState = PlayerState.PLAYING;
                    sendLiveReports();
                    markRenderStart(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * The state becomes PLAY_ERROR, which makes the next socket authorization restart playback
     * (AuthorizedStateTask).
     */
    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            ELog.e(TAG, "play error what=" + what + " extra=" + extra);
            playState = PlayerState.PLAY_ERROR;
            stopHeartbeatTimer();
            ReportLogUtils.getInstance().reportStartPlay(400, playUrl, 0, playStartFlag.getPlaySuccessEt(), null);
            if (liveListener != null) {
                liveListener.onException(new DWLiveException(ErrorCode.PLAY_URL_FAILED, "播放失败"));
            }
            return true;
        }
    };

    /**
     * A live source that ends is waiting for the stream again.
     */
    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            ELog.i(TAG, "play completion");
            playState = PlayerState.COMPLETED;
            stopHeartbeatTimer();
            notifyLiveStatus(DWLive.PlayStatus.PREPARING);
        }
    };
}
