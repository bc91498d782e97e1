/*
 * Drives one replay stream through an IjkPlayer and keeps a State value in step with the player's
 * callbacks. start(), startLocal() or reStart() build and prepare a player. The
 * PlayerEventListener callbacks then move the state, cancel or schedule buffer timeouts, and
 * trigger the one-time replay reports and the per-minute heartbeat reports. Buffer and prepare
 * timeouts fire on a Timer thread and come back through the default EventBus to onBufferTimeout on
 * the main thread. On error or timeout the player is released and either a ReplayPlayMsg carrying
 * lastPosition is posted or the error listener is told. The constructor registers with EventBus,
 * and destroy() unregisters it.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.DWLiveEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.message.PlayMessage;
import com.bokecc.sdk.mobile.live.message.ReplayPlayMsg;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;
import com.bokecc.sdk.mobile.live.util.ReportHelper;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.bokecc.sdk.mobile.live.util.report.PlayStartFlag;
import com.bokecc.sdk.mobile.live.util.report.PlayTimeFlag;
import com.bokecc.sdk.mobile.live.util.report.ReportLogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DWReplayPlayer implements PlayerEventListener {
    private final static String TAG = "DWReplayPlayer";
    /**
     * Buffering timeout in milliseconds, 20000 by default. While preparing, the timeout is this
     * plus 10000, so 30000 ms by default.
     */
    private int bufferTimeoutMs = 20000;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IjkPlayer player;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private State state = State.IDLE;
    private PlayStateChangeListener playStateChangeListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private String playUrl;
    /**
     * Pending seek target that onPrepared applies to a freshly prepared player.
     */
    private long position = 0;
    /**
     * Last known playback position. It goes into ReplayPlayMsg on error or timeout, and
     * getCurrentPosition refreshes it only while in a playback state.
     */
    private long lastPosition = 0;
    private Surface surface;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    /**
     * Set to zero by start() and whenever the state becomes PLAYING, and raised by reStart(). Once
     * it reaches 3, errors and timeouts go to the error listener instead of posting ReplayPlayMsg.
     */
    private int retryCount = 0; // 重试次数
    /**
     * Lets sendReplayReports submit its reports once; it is cleared as soon as the task is queued.
     */
    private boolean firstPlay;
    private Map<String, String> statisticsParams = new HashMap<>();
    private Timer speedTimer;
    private TimerTask speedTask;
    private Timer bufferTimer;
    private TimerTask bufferTask;
    /**
     * Heartbeat ordinal sent with each report; nothing here ever resets it.
     */
    private int heartbeatCount = 0;
    private ReplaySpeedListener speedListener;
    /**
     * Main-thread loop: message 1 reads the TCP speed, hands it to speedListener, then reposts
     * itself after 1000 ms. onPrepared starts it, and release, destroy, onError and onCompletion
     * stop it by removing message 1.
     */
    private Handler bufferSpeedHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                if (null != speedListener && null != player) {
                    // Multiplying by 1000f and dividing by 1000 leaves the value unchanged but
                    // turns it into a float, so 2048 becomes 2048.0.
                    float result = player.getTcpSpeed() * 1000f / 1000;
                    speedListener.onBufferSpeed(result);
                }
                // The repost happens even with no listener or player, so the loop keeps running
                // until message 1 is removed.
                bufferSpeedHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private boolean statisticsEnabled = false;
    private PlayStartFlag playStartFlag;
    private PlayTimeFlag playTimeFlag;

    /**
     * The int passed to each constant is not stored, so these numbers can't be read back from a
     * State.
     */
    public enum State {
        ERROR(-1),
        IDLE(0),
        PREPARING(1),
        PREPARED(2),
        PLAYING(3),
        PAUSED(4),
        PLAYBACK_COMPLETED(5),
        BUFFERING(6),
        BUFFERED(7);

        State(int state) {
        }
    }

    /**
     * Registration is guarded so a second registration of the same instance is avoided; without
     * it, onBufferTimeout would never get timeout messages.
     */
    public DWReplayPlayer(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        playStartFlag = new PlayStartFlag();
        playTimeFlag = new PlayTimeFlag();
    }

    /**
     * Any move to PLAYING counts as a success and sets retryCount to zero before the listener
     * hears of the change.
     */
    private void setState(State state) {
        this.state = state;
        if (state == State.PLAYING) {
            retryCount = 0;
        }
        if (null != playStateChangeListener) {
            playStateChangeListener.onPlayStateChange(state);
        }
    }

    /**
     * With no network, tells the error listener with code 2, the same code used for
     * PlayMessage.NETWORK_ERROR, and returns false so callers skip preparing.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            if (onErrorListener != null) {
                onErrorListener.onError(null, 2, 0);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always builds a new player from playUrl, which must already be set. It moves to PREPARING so
     * that onBufferTimeout will act if preparing stalls.
     */
    private void prepareAndPlay() {
        ELog.i(TAG, "...startPlay...");
        playTimeFlag.release();
        playStartFlag.startPlay();
        createPlayer();
        player.setDataSource(playUrl);
        player.prepareAsync();
        setState(State.PREPARING);
        // Gives preparing 10000 ms more than a mid-playback buffer stall.
        scheduleBufferTimeout(bufferTimeoutMs + 10000);
    }

    /**
     * Needs a live player; callers reach it only from playback states or PLAYBACK_COMPLETED.
     */
    private void startPlayback() {
        playTimeFlag.release();
        playStartFlag.startPlay();
        player.start();
        setState(State.PLAYING);
    }

    private void cancelBufferTimeout() {
        if (null != bufferTimer) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
        if (null != bufferTask) {
            bufferTask.cancel();
            bufferTask = null;
        }
    }

    /**
     * Cancels any earlier timer first, so at most one timeout is pending. The task runs on the
     * Timer thread and only posts a message; the MAIN subscriber does the real handling.
     */
    private void scheduleBufferTimeout(int timeout) {
        cancelBufferTimeout();
        bufferTimer = new Timer();
        bufferTask = new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlayMessage(PlayMessage.BUFFER_TIMEOUT));
            }
        };
        bufferTimer.schedule(bufferTask, timeout);
    }

    /**
     * Heartbeats start only after both audio and video have started rendering, in either order.
     * For example, audio then video: the second call sees both flags set, starts the heartbeat,
     * clears the flags, and sends the 200 start report unless one was already sent.
     */
    private void markRenderStart(boolean isVideo) {
        if (isVideo) {
            playStartFlag.setVideoStart(true);
        } else {
            playStartFlag.setAudioStart(true);
        }
        if (playStartFlag.isVideoStart() && playStartFlag.isAudioStart()) {
            startHeartbeatTimer();
            // 清空状态
            playStartFlag.setAudioStart(false);
            playStartFlag.setVideoStart(false);
            if (!playStartFlag.isReportSuccess()) {
                ReportLogUtils.getInstance().reportStartPlay(200, playUrl, retryCount, playStartFlag.getPlaySuccessEt(), null);
                playStartFlag.setReportSuccess(true);
            }
        }
    }

    /**
     * Does nothing when statistics are off or a timer is already running. The first tick comes
     * after 60 s, then one every 60 s.
     */
    private void startHeartbeatTimer() {
        if (!statisticsEnabled) return;
        if (null != speedTimer && null != speedTask) return;
        speedTimer = new Timer("speed-control-timer");
        speedTask = new TimerTask() {
            @Override
            public void run() {
                heartbeatCount++;
                boolean bufferFlag = false;
                // If a stall is in progress at tick time, it is closed so its time counts in this
                // report, then reopened after release() so the stall carries into the next period.
                if (playTimeFlag.getStartBufferTime() > 0) {
                    playTimeFlag.bufferEnd();
                    bufferFlag = true;
                }
                ReportLogUtils.getInstance().reportHeartbeat("", playTimeFlag.getBufferTime(), playTimeFlag.getBufferCount(),
                        heartbeatCount, 2, playStartFlag.getStartPlayTime(), playUrl);
                playTimeFlag.release();
                if (bufferFlag) {
                    playTimeFlag.bufferStart();
                }
            }
        };
        speedTimer.schedule(speedTask, 60 * 1000, 60 * 1000);
    }

    /**
     * Clears both references so startHeartbeatTimer can build a new timer later.
     */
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

    /**
     * Runs only while firstPlay is set and the network is up. The reports are built on a pool
     * thread, and if userid, roomid or recordid is missing no report is sent, though firstPlay is
     * still cleared.
     */
    private void sendReplayReports() {
        if (firstPlay && NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new LinkedHashMap<>();
                    if (statisticsParams == null) return;
                    String userId = statisticsParams.get("userid");
                    if (userId == null) {
                        return;
                    }
                    String roomId = statisticsParams.get("roomid");
                    if (roomId == null) {
                        return;
                    }
                    String recordId = statisticsParams.get("recordid");
                    if (recordId == null) {
                        return;
                    }
                    params.put("userid", userId);
                    params.put("roomid", roomId);
                    params.put("recordid", recordId);
                    params.put("viewerid", "viewerid");
                    params.put("upid", "upid");
                    ReportHelper.sendReplayLoginReport(params);

                    Map<String, String> params2 = new LinkedHashMap<>();
                    params2.put("userid", userId);
                    params2.put("roomid", roomId);
                    params2.put("recordid", recordId);
                    params2.put("upid", "upid");
                    params2.put("viewerid", "viewerid");
                    params2.put("result", "0");
                    ReportHelper.sendReplayPlayReport(params2);
                    ThreadPoolManager.getInstance().cancel(this);
                }
            });
            firstPlay = false;
        }
    }

    /**
     * Applies any surface stored by updateSurface, so a surface given before the player existed is
     * still used.
     */
    void createPlayer() {
        player = new IjkPlayer();
        player.initPlayer();
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setPlayerEventListener(this);
    }

    /**
     * Stores the URL for later prepares and also pushes it to a player that already exists.
     */
    void setPlayUrl(String playUrl) {
        ELog.i(TAG, "set play url:" + playUrl);
        this.playUrl = playUrl;
        if (player != null) {
            player.setDataSource(playUrl);
        }
    }

    /**
     * Setting both values means onPrepared seeks here, and an error before the first position read
     * posts this same value.
     */
    void setStartPosition(long position) {
        this.position = position;
        this.lastPosition = position;
    }

    boolean isPaused() {
        return isInPlaybackState() && !player.isPlaying();
    }

    /**
     * From idle, needs the network and prepares a new player. From playback states or
     * PLAYBACK_COMPLETED, restarts the existing player. In PREPARING or ERROR, only the flags and
     * retryCount are reset.
     */
    public void start() {
        playTimeFlag.release();
        playStartFlag.startPlay();
        retryCount = 0;// 重置重试次数
        if (isInIdleState() && checkNetwork()) {
            prepareAndPlay();
        } else if (isInPlaybackState()) {
            startPlayback();
        } else if (state == State.PLAYBACK_COMPLETED) {
            startPlayback();
        }
    }

    /**
     * Same as start() but with no network check and no PLAYBACK_COMPLETED branch.
     */
    public void startLocal() {
        if (isInIdleState()) {
            prepareAndPlay();
        } else if (isInPlaybackState()) {
            startPlayback();
        }
    }

    /**
     * Counts this attempt before trying and does not clear the count, so repeated reStart calls
     * move toward the 3-attempt limit.
     */
    public void reStart() {
        retryCount++;
        if (isInIdleState() && checkNetwork()) {
            prepareAndPlay();
        } else if (isInPlaybackState()) {
            startPlayback();
        }
    }

    /**
     * Sets PAUSED before pausing the player, so the state listener hears of it first. The
     * heartbeat stops until resume or a completed seek.
     */
    public void pause() {
        ELog.d(TAG, "pause pause");
        if (player == null) {
            return;
        }
        setState(State.PAUSED);
        stopHeartbeatTimer();
        player.pause();
    }

    /**
     * Acts only on a player that is in a playback state but not playing.
     */
    public void resume() {
        if (isInPlaybackState() && !player.isPlaying()) {
            startHeartbeatTimer();
            player.start();
            setState(State.PLAYING);
            ELog.i(TAG, "DWReplayPlayer.pause()");
        }
    }

    /**
     * After this, buffer timeout messages are no longer delivered, and lastPosition is cleared so
     * no stale position is posted later.
     */
    public void destroy() {
        release();
        lastPosition = 0;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        bufferSpeedHandler.removeMessages(1);
    }

    public void stop() {
        release();
    }

    /**
     * Timers and the speed loop are cancelled in every case. The player is released only when not
     * idle; isInIdleState is true when player is null, so player.release() never runs on null
     * here.
     */
    public void release() {
        ELog.i(TAG, "...release...");
        cancelBufferTimeout();
        stopHeartbeatTimer();
        playTimeFlag.release();
        if (!isInIdleState()) {
            player.release();
            player = null;
            setState(State.IDLE);
        }
        bufferSpeedHandler.removeMessages(1);
    }

    public void updateSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Reuses the existing player through reset(), so player must be non-null. Unlike
     * prepareAndPlay, it schedules no prepare timeout; position makes onPrepared seek to pos.
     */
    public void replay(long pos) {
        playTimeFlag.release();
        playStartFlag.startPlay();
        this.position = pos;
        player.reset();
        player.setDataSource(playUrl);
        player.prepareAsync();
        setState(State.PREPARING);
    }

    /**
     * Allowed in playback states and after completion. The heartbeat stops here and onSeekComplete
     * restarts it.
     */
    public void seekTo(long seekTime) {
        if (!isInPlaybackState() && state != State.PLAYBACK_COMPLETED) {
            return;
        }
        ELog.i(TAG, "...seekTo=" + seekTime);
        playTimeFlag.release();
        stopHeartbeatTimer();
        player.seekTo(seekTime);
    }

    public void setSpeed(float speed) {
        if (player == null) {
            return;
        }
        player.setSpeed(speed);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (player == null) {
            return;
        }
        player.setVolume(leftVolume, rightVolume);
    }

    public void setFirstPlay(boolean firstPlay) {
        this.firstPlay = firstPlay;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    public boolean isPlayable() {
        return isInPlaybackState();
    }

    /**
     * Outside playback states it returns 0 and leaves lastPosition alone, so lastPosition keeps
     * the last real reading for the post on error or timeout.
     */
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            position = player.getCurrentPosition();
            long result = position;
            lastPosition = position;
            return result;
        } else {
            return 0;
        }
    }

    /**
     * True for PREPARED, PLAYING, PAUSED, BUFFERING and BUFFERED with a live player.
     */
    public boolean isInPlaybackState() {
        return (player != null &&
                state != State.ERROR &&
                state != State.IDLE &&
                state != State.PREPARING &&
                state != State.PLAYBACK_COMPLETED);
    }

    public boolean isInIdleState() {
        return player == null || state == State.IDLE;
    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    public long getTcpSpeed() {
        if (player == null) {
            return 0;
        }
        return player.getTcpSpeed();
    }

    public long getDuration() {
        if (isInPlaybackState()) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when there is no player; otherwise the argument is passed through to the player.
     */
    public float getSpeed(float speed) {
        return player != null ? player.getSpeed(speed) : 0;
    }

    public State getPlayerState() {
        return state;
    }

    String getPlayUrl() {
        return playUrl;
    }

    void setStatisticsEnabled(boolean statisticsEnabled) {
        this.statisticsEnabled = statisticsEnabled;
    }

    /**
     * Sets the state directly, not through setState, then starts the speed loop. The seek works
     * here because PREPARED counts as a playback state.
     */
    @Override
    public void onPrepared() {
        ELog.i(TAG, "prepared success");
        bufferSpeedHandler.removeMessages(1);
        bufferSpeedHandler.sendEmptyMessage(1);
        state = State.PREPARED;
        if (playStateChangeListener != null) {
            playStateChangeListener.onPlayStateChange(state);
        }
        // For example, after setStartPosition(90000), this seeks to 90000 and keeps lastPosition
        // at 90000.
        if (position != 0) {
            lastPosition = position;
            seekTo(position);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(null);
        }
    }

    /**
     * Buffering start moves to BUFFERING and arms the bufferTimeoutMs timeout. Audio or video
     * render start moves to PLAYING, which resets retryCount, cancels the timeout, sends the
     * first-play reports and marks rendering. Buffering end moves to BUFFERED and cancels the
     * timeout. Every code, known or not, is then forwarded to onInfoListener.
     */
    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                ELog.i(TAG, "...start buffering...");
                setState(State.BUFFERING);
                scheduleBufferTimeout(bufferTimeoutMs);
                playTimeFlag.bufferStart();
                break;
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                ELog.i(TAG, "...audio rendering start...");
                setState(State.PLAYING);
                cancelBufferTimeout();
                sendReplayReports();
                markRenderStart(false);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                ELog.i(TAG, "...video rendering start...");
                setState(State.PLAYING);
                cancelBufferTimeout();
                sendReplayReports();
                markRenderStart(true);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                ELog.i(TAG, "...buffer end...");
                setState(State.BUFFERED);
                cancelBufferTimeout();
                playTimeFlag.bufferEnd();
                break;
            default:
                break;
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(null, what, extra);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(null, width, height, 0, 0);
        }
    }

    @Override
    public void onBufferUpdate(int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(null, percent);
        }
    }

    /**
     * Restarts the heartbeat that seekTo stopped; it stays off when statistics are disabled.
     */
    @Override
    public void onSeekComplete(IMediaPlayer player) {
        startHeartbeatTimer();
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(player);
        }
    }

    /**
     * Sends a 400 start report when statistics are on, then releases. With retryCount 2 a
     * ReplayPlayMsg with lastPosition is posted; with retryCount 3 the listener gets the player's
     * what code.
     */
    @Override
    public void onError(int what) {
        ELog.e(TAG, "play onError");
        bufferSpeedHandler.removeMessages(1);
        if (statisticsEnabled) {
            ReportLogUtils.getInstance().reportStartPlay(400, playUrl, retryCount, playStartFlag.getPlaySuccessEt(), null);
        }
        release();
        if (retryCount < 3) {
            EventBus.getDefault().post(new ReplayPlayMsg(lastPosition));
        } else {
            if (onErrorListener != null) {
                onErrorListener.onError(null, what, 0);
            }
        }
    }

    /**
     * The completion listener runs before the state changes, so getPlayerState still shows the old
     * state inside it.
     */
    @Override
    public void onCompletion() {
        ELog.i(TAG, "play completion");
        bufferSpeedHandler.removeMessages(1);
        stopHeartbeatTimer();
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(null);
        }
        setState(State.PLAYBACK_COMPLETED);
    }

    /**
     * A timeout is acted on only while still BUFFERING or PREPARING, so one that fires after
     * rendering began is ignored. When no more posts are allowed, it reports error code 4.
     * NETWORK_ERROR messages report code 2 in any state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBufferTimeout(PlayMessage playMsg) {
        if (playMsg.getType() == PlayMessage.BUFFER_TIMEOUT) {
            if (state == State.BUFFERING || state == State.PREPARING) {
                ELog.d(TAG, "buffer timeout");
                cancelBufferTimeout();
                release();
                // 播放超时应该重试
                if (retryCount < 3) {
                    EventBus.getDefault().post(new ReplayPlayMsg(lastPosition));
                } else {
                    if (null != onErrorListener) {
                        onErrorListener.onError(null, 4, 0);
                    }
                }
            }
        } else if (playMsg.getType() == PlayMessage.NETWORK_ERROR) {
            if (null != onErrorListener) {
                onErrorListener.onError(null, 2, 0);
            }
        }
    }

    public void resetStatisticsParams() {

    }

    /**
     * Replaces the whole map, so keys missing from params are dropped.
     */
    public void initStatisticsParams(Map<String, String> params) {
        if (statisticsParams == null) return;
        statisticsParams.clear();
        statisticsParams.putAll(params);
    }

    /**
     * Converts seconds to milliseconds, for example 15 to 15000. Only timeouts scheduled after
     * this call use the new value.
     */
    public void setBufferTimeout(int seconds) {
        bufferTimeoutMs = seconds * 1000;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.onVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    public void setPlayerStateChangeListener(PlayStateChangeListener playStateChangeListener) {
        this.playStateChangeListener = playStateChangeListener;
    }

    public void setSpeedListener(ReplaySpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    /**
     * Receives the TCP speed once per second from the main-thread loop between prepare and
     * release.
     */
    public interface ReplaySpeedListener {
        void onBufferSpeed(float speed);
    }
}
