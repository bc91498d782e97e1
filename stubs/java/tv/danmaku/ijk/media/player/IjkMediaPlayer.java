/*
 * Stand-in for the native ijkplayer's IjkMediaPlayer (final there too). It decodes and shows
 * nothing, but it goes through a player's states so that the SDK's state handling runs:
 * - prepareAsync() opens the data source on a thread of its own. A local path (or file: URI) must
 *   be an existing file; an http(s) URL must answer 200 to a GET (HttpURLConnection with the JVM's
 *   default TLS trust; only the head of the body is read, then the connection is closed). Any
 *   other source cannot be opened. Then onPrepared, or onError(1, -1004) if the source could not
 *   be opened, is called on the main looper.
 * - The duration is the source's length where the source tells it: a WAV file (RIFF/WAVE head),
 *   read with javax.sound.sampled (for a URL, from the bytes of the GET). Any other source has
 *   none, and getDuration() is 0, as for a live stream.
 * - With option start-on-prepared (OPT_CATEGORY_PLAYER, default 1) it starts by itself once
 *   prepared. The first start after a prepare reports onInfo 3 (video rendering start) and 10002
 *   (audio rendering start).
 * - While started, getCurrentPosition() advances with android.os.SystemClock.uptimeMillis() times
 *   the speed. While started with a duration, the main looper checks every 100 ms whether the
 *   duration is reached; then onCompletion is called (with looping, it starts again at 0).
 * - seekTo moves the position and calls onSeekComplete on the main looper.
 * - If the error listener is missing or returns false, onCompletion follows onError.
 * - Options, surface, display, volume, stream type, log level, profiled library and the
 *   native-invoke listener are only kept. Video sizes, TCP speed and drop-frame rate are 0:
 *   nothing is decoded or measured, and no size-change or buffering-update event is sent.
 * Methods may be called from any thread (release() too). Callbacks arrive on the main looper; one
 * queued before a later prepareAsync(), stop(), reset() or release() is dropped.
 */
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    private static final int ERROR_WHAT_UNKNOWN = 1;
    private static final int ERROR_EXTRA_IO = -1004;
    private static final long COMPLETION_CHECK_MS = 100;
    private static final int NET_TIMEOUT_MS = 10000;

    private static volatile int logLevel;
    private static volatile String profiledLibrary;

    private enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, END
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();

    private State state = State.IDLE;
    /** Raised by prepareAsync, stop, reset and release; a queued callback of an older one is dropped. */
    private int generation;
    private String dataSource;
    private long duration;
    /** Position at anchorTime; while not started, the position itself. */
    private long basePosition;
    private long anchorTime;
    private float speed = 1f;
    private boolean speedSet;
    private boolean looping;
    private boolean startWhenPrepared;
    private boolean renderingReported;

    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int audioStreamType;

    private volatile OnPreparedListener onPreparedListener;
    private volatile OnCompletionListener onCompletionListener;
    private volatile OnBufferingUpdateListener onBufferingUpdateListener;
    private volatile OnSeekCompleteListener onSeekCompleteListener;
    private volatile OnVideoSizeChangedListener onVideoSizeChangedListener;
    private volatile OnErrorListener onErrorListener;
    private volatile OnInfoListener onInfoListener;
    private volatile OnNativeInvokeListener onNativeInvokeListener;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            checkCompletion();
        }
    };

    public IjkMediaPlayer() {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public static void native_profileBegin(String libName) {
        profiledLibrary = libName;
    }

    // ---- options and kept values ----

    public void setOption(int category, String name, long value) {
        synchronized (this) {
            options.put(category + ":" + name, value);
        }
    }

    public void setOption(int category, String name, String value) {
        synchronized (this) {
            options.put(category + ":" + name, value);
        }
    }

    public synchronized void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public synchronized void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        onNativeInvokeListener = listener;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public long getTcpSpeed() {
        return 0;
    }

    public float getDropFrameRate() {
        return 0f;
    }

    /** The speed given to setSpeed since the last reset, else the given default. */
    public synchronized float getSpeed(float defaultSpeed) {
        return speedSet ? speed : defaultSpeed;
    }

    // ---- life cycle ----

    public synchronized void setDataSource(String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("data source is null");
        }
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    public void prepareAsync() {
        final int gen;
        final String source;
        synchronized (this) {
            if (state != State.INITIALIZED && state != State.STOPPED) {
                throw new IllegalStateException("prepareAsync in state " + state);
            }
            gen = ++generation;
            source = dataSource;
            state = State.PREPARING;
            duration = 0;
            basePosition = 0;
            renderingReported = false;
            Object startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
            startWhenPrepared = !(startOnPrepared instanceof Long) || (Long) startOnPrepared != 0;
        }
        Thread opener = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long length = openSource(source);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpened(gen, length);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpenFailed(gen);
                        }
                    });
                }
            }
        }, "IjkMediaPlayer-prepare");
        opener.setDaemon(true);
        opener.start();
    }

    @Override
    public void start() {
        boolean reportRendering;
        final int gen;
        long checkDuration;
        synchronized (this) {
            switch (state) {
                case PREPARING:
                    startWhenPrepared = true;
                    return;
                case STARTED:
                    return;
                case COMPLETED:
                    basePosition = 0;
                    break;
                case PREPARED:
                case PAUSED:
                    break;
                default:
                    throw new IllegalStateException("start in state " + state);
            }
            state = State.STARTED;
            anchorTime = SystemClock.uptimeMillis();
            reportRendering = !renderingReported;
            renderingReported = true;
            gen = generation;
            checkDuration = duration;
        }
        mainHandler.removeCallbacks(completionCheck);
        if (checkDuration > 0) {
            mainHandler.postDelayed(completionCheck, COMPLETION_CHECK_MS);
        }
        if (reportRendering) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(gen)) {
                        return;
                    }
                    notifyInfo(MEDIA_INFO_VIDEO_RENDERING_START);
                    notifyInfo(MEDIA_INFO_AUDIO_RENDERING_START);
                }
            });
        }
    }

    /** While preparing, this cancels the start that would follow prepare. */
    public void pause() {
        synchronized (this) {
            if (state == State.END) {
                throw new IllegalStateException("pause after release");
            }
            startWhenPrepared = false;
            if (state != State.STARTED) {
                return;
            }
            basePosition = position();
            state = State.PAUSED;
        }
        mainHandler.removeCallbacks(completionCheck);
    }

    /** While preparing, the position is kept as the start position and no callback follows. */
    public void seekTo(long msec) {
        final int gen;
        synchronized (this) {
            switch (state) {
                case PREPARING:
                    basePosition = Math.max(0, msec);
                    return;
                case COMPLETED:
                    state = State.PAUSED;
                    break;
                case PREPARED:
                case STARTED:
                case PAUSED:
                    break;
                default:
                    throw new IllegalStateException("seekTo in state " + state);
            }
            basePosition = clamp(msec);
            anchorTime = SystemClock.uptimeMillis();
            gen = generation;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSeekCompleteListener listener = onSeekCompleteListener;
                if (isCurrent(gen) && listener != null) {
                    listener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void setSpeed(float speed) {
        synchronized (this) {
            if (state == State.STARTED) {
                basePosition = position();
                anchorTime = SystemClock.uptimeMillis();
            }
            this.speed = speed;
            speedSet = true;
        }
    }

    public void stop() {
        synchronized (this) {
            if (state == State.END) {
                throw new IllegalStateException("stop after release");
            }
            generation++;
            if (state != State.IDLE) {
                state = State.STOPPED;
            }
            basePosition = 0;
            startWhenPrepared = false;
        }
        mainHandler.removeCallbacks(completionCheck);
    }

    /** Back to idle: the data source, options, surface, looping and speed are dropped. */
    public void reset() {
        synchronized (this) {
            if (state == State.END) {
                throw new IllegalStateException("reset after release");
            }
            generation++;
            state = State.IDLE;
            clearSession();
        }
        mainHandler.removeCallbacks(completionCheck);
    }

    public void release() {
        synchronized (this) {
            if (state == State.END) {
                return;
            }
            generation++;
            state = State.END;
            clearSession();
        }
        mainHandler.removeCallbacks(completionCheck);
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onNativeInvokeListener = null;
    }

    public synchronized boolean isPlaying() {
        return state == State.STARTED;
    }

    public synchronized boolean isPlayable() {
        return state == State.PREPARED || state == State.STARTED
                || state == State.PAUSED || state == State.COMPLETED;
    }

    public synchronized long getCurrentPosition() {
        switch (state) {
            case PREPARED:
            case STARTED:
            case PAUSED:
            case COMPLETED:
                return position();
            default:
                return 0;
        }
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    // ---- internals ----

    private void clearSession() {
        dataSource = null;
        duration = 0;
        basePosition = 0;
        options.clear();
        speed = 1f;
        speedSet = false;
        looping = false;
        startWhenPrepared = false;
        renderingReported = false;
        surface = null;
        surfaceHolder = null;
        leftVolume = 1f;
        rightVolume = 1f;
    }

    /** Called with the lock held. */
    private long position() {
        if (state != State.STARTED) {
            return basePosition;
        }
        long elapsed = SystemClock.uptimeMillis() - anchorTime;
        return clamp(basePosition + (long) (elapsed * speed));
    }

    private long clamp(long msec) {
        if (msec < 0) {
            return 0;
        }
        return duration > 0 && msec > duration ? duration : msec;
    }

    private synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    private void onOpened(int gen, long length) {
        synchronized (this) {
            if (gen != generation || state != State.PREPARING) {
                return;
            }
            duration = length;
            basePosition = clamp(basePosition);
            state = State.PREPARED;
        }
        OnPreparedListener listener = onPreparedListener;
        if (listener != null) {
            listener.onPrepared(this);
        }
        boolean autoStart;
        synchronized (this) {
            autoStart = gen == generation && state == State.PREPARED && startWhenPrepared;
        }
        if (autoStart) {
            start();
        }
    }

    private void onOpenFailed(int gen) {
        synchronized (this) {
            if (gen != generation || state != State.PREPARING) {
                return;
            }
            state = State.ERROR;
        }
        OnErrorListener errorListener = onErrorListener;
        boolean handled = errorListener != null
                && errorListener.onError(this, ERROR_WHAT_UNKNOWN, ERROR_EXTRA_IO);
        OnCompletionListener completionListener = onCompletionListener;
        if (!handled && completionListener != null && isCurrent(gen)) {
            completionListener.onCompletion(this);
        }
    }

    private void checkCompletion() {
        synchronized (this) {
            if (state != State.STARTED || duration <= 0) {
                return;
            }
            if (position() < duration) {
                mainHandler.postDelayed(completionCheck, COMPLETION_CHECK_MS);
                return;
            }
            if (looping) {
                basePosition = 0;
                anchorTime = SystemClock.uptimeMillis();
                mainHandler.postDelayed(completionCheck, COMPLETION_CHECK_MS);
                return;
            }
            basePosition = duration;
            state = State.COMPLETED;
        }
        OnCompletionListener listener = onCompletionListener;
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    private void notifyInfo(int what) {
        OnInfoListener listener = onInfoListener;
        if (listener != null) {
            listener.onInfo(this, what, 0);
        }
    }

    /** Opens the source and returns its length in ms, or 0 when it tells none. */
    private static long openSource(String source) throws IOException {
        String lower = source.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return openUrl(source);
        }
        File file;
        try {
            file = lower.startsWith("file:") ? new File(URI.create(source)) : new File(source);
        } catch (IllegalArgumentException e) {
            throw new FileNotFoundException(source);
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(source);
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return wavLengthMs(in);
        }
    }

    private static long openUrl(String source) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        try {
            connection.setConnectTimeout(NET_TIMEOUT_MS);
            connection.setReadTimeout(NET_TIMEOUT_MS);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + source);
            }
            return wavLengthMs(new BufferedInputStream(connection.getInputStream()));
        } finally {
            // Closes the socket too, so a body that never ends (a live stream) is not drained.
            connection.disconnect();
        }
    }

    /**
     * The length of a WAV stream (RIFF/WAVE head), else 0. Only a WAV head is handed to
     * javax.sound.sampled, whose readers may read any other stream to its end.
     */
    private static long wavLengthMs(InputStream in) throws IOException {
        byte[] head = new byte[12];
        in.mark(head.length);
        int read = 0;
        while (read < head.length) {
            int n = in.read(head, read, head.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        in.reset();
        if (read < head.length
                || !"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
            return 0;
        }
        try (AudioInputStream audio = AudioSystem.getAudioInputStream(in)) {
            return lengthMs(audio);
        } catch (Exception notReadable) {
            return 0;
        }
    }

    private static long lengthMs(AudioInputStream audio) {
        long frames = audio.getFrameLength();
        AudioFormat format = audio.getFormat();
        float rate = format.getFrameRate();
        if (frames <= 0 || rate <= 0) {
            return 0;
        }
        return (long) (frames * 1000.0 / rate);
    }
}
