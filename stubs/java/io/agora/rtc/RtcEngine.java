/*
 * Stand-in for io.agora.rtc.RtcEngine of the third-party RTC engine library (its real build holds
 * native Android code only). No media is sent: engines made in one process meet in channels kept
 * by name in a static registry.
 * - create throws when the app id is empty.
 * - joinChannel gives the engine its uid (the one passed if non-zero, else a generated one) and
 *   reports onJoinChannelSuccess; for every engine already in the channel, both sides get
 *   onUserJoined and then onFirstRemoteVideoDecoded (sized by the sender's encoder configuration,
 *   640x360 if none) for the other.
 * - leaveChannel reports onLeaveChannel to this engine and onUserOffline (reason 0, quit) to the
 *   others.
 * Settings (profile, role, video, preview, canvases, log file) are kept but change nothing else.
 * Each engine makes its callbacks on its own background thread, in order, like a real engine.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RtcEngine {

    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int USER_OFFLINE_QUIT = 0;

    /** Channel name to the engines in it, in order of joining. Guarded by itself. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<String, List<RtcEngine>>();
    /**
     * Generated uids here count up from 10001 within this process, skipping ones in use, so they
     * are predictable, unlike the uids the library assigns.
     */
    private static int lastUid = 10000;

    private final IRtcEngineEventHandler handler;
    private final ThreadPoolExecutor events;

    private int channelProfile;
    private int clientRole;
    private boolean videoEnabled;
    private boolean localVideoMuted;
    private boolean dualStreamMode;
    private boolean webSdkInteroperability;
    private boolean previewing;
    private String logFile;
    private VideoEncoderConfiguration encoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<Integer, VideoCanvas>();

    private String channel;
    private int uid;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
        events = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "rtc-engine-events");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        events.allowCoreThreadTimeOut(true);
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtcEngine(handler);
    }

    /** A plain SurfaceView; the stand-in draws nothing into it. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public synchronized int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public synchronized int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public synchronized int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public synchronized int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public synchronized int enableDualStreamMode(boolean enabled) {
        dualStreamMode = enabled;
        return 0;
    }

    public synchronized int enableWebSdkInteroperability(boolean enabled) {
        webSdkInteroperability = enabled;
        return 0;
    }

    public synchronized int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public synchronized int startPreview() {
        previewing = true;
        return 0;
    }

    public synchronized int stopPreview() {
        previewing = false;
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.length() == 0) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (CHANNELS) {
            final int myUid;
            synchronized (this) {
                if (channel != null) {
                    return ERR_JOIN_CHANNEL_REJECTED;
                }
                myUid = optionalUid != 0 ? optionalUid : nextUid();
                channel = channelName;
                uid = myUid;
                joinedAt = SystemClock.elapsedRealtime();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // elapsed is always 0 here, while the library reports the milliseconds from
                    // the joinChannel call until this callback.
                    handler.onJoinChannelSuccess(channelName, myUid, 0);
                }
            });
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<RtcEngine>();
                CHANNELS.put(channelName, members);
            }
            // Every engine already in the channel is reported, whatever its client role; in the
            // library's live broadcasting profile, onUserJoined reports only hosts.
            for (RtcEngine other : members) {
                other.reportRemoteUser(this);
                reportRemoteUser(other);
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        final List<RtcEngine> others;
        final int myUid;
        synchronized (CHANNELS) {
            synchronized (this) {
                if (channel == null) {
                    return 0;
                }
                List<RtcEngine> members = CHANNELS.get(channel);
                members.remove(this);
                if (members.isEmpty()) {
                    CHANNELS.remove(channel);
                }
                others = new ArrayList<RtcEngine>(members);
                myUid = uid;
                channel = null;
                uid = 0;
                remoteCanvases.clear();
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        for (final RtcEngine other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onUserOffline(myUid, USER_OFFLINE_QUIT);
                }
            });
        }
        return 0;
    }

    /**
     * Called with CHANNELS held: tells this engine that the remote engine is in its channel and
     * that its first video frame arrived.
     */
    private void reportRemoteUser(RtcEngine remote) {
        final int remoteUid;
        final int width;
        final int height;
        synchronized (remote) {
            remoteUid = remote.uid;
            VideoEncoderConfiguration config = remote.encoderConfiguration;
            if (config != null && config.dimensions != null) {
                width = config.dimensions.width;
                height = config.dimensions.height;
            } else {
                width = 640;
                height = 360;
            }
        }
        final int elapsed;
        synchronized (this) {
            elapsed = (int) (SystemClock.elapsedRealtime() - joinedAt);
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onUserJoined(remoteUid, elapsed);
                // This fires even when the remote engine has video disabled or its local stream
                // muted, while the library fires it only once a frame is actually decoded.
                handler.onFirstRemoteVideoDecoded(remoteUid, width, height, elapsed);
            }
        });
    }

    /** Called with CHANNELS held: a uid not in use in any channel. */
    private static int nextUid() {
        while (true) {
            lastUid++;
            if (!uidInUse(lastUid)) {
                return lastUid;
            }
        }
    }

    private static boolean uidInUse(int candidate) {
        for (List<RtcEngine> members : CHANNELS.values()) {
            for (RtcEngine engine : members) {
                if (engine.uid == candidate) {
                    return true;
                }
            }
        }
        return false;
    }

    private void post(Runnable callback) {
        if (handler != null) {
            events.execute(callback);
        }
    }
}
