/*
 * Drives a viewer's side of a co-host call (连麦) in one of two modes chosen by
 * updateAllowSpeakStatus. In SELF mode it builds a WebRTC peer connection and swaps offers,
 * answers and ICE candidates as speak_message socket events. In AGORA mode it passes the channel
 * id and token from the accept payload to a WorkerThread engine. startRtcConnect opens local media
 * (SELF only), starts a 60-second apply timer and emits request_speak; the public Emitter.Listener
 * fields then carry the call from acceptance through negotiation to hang-up. Those handlers, the
 * Timer tasks and the peer-connection observer run on different threads but share peerConnection,
 * remoteId, the pending offer queue and the static isSpeaking flag.
 */
package com.bokecc.sdk.mobile.live.rtc;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class RtcClient {

    /**
     * Values of speakMode. SELF negotiates a WebRTC connection over the socket, while AGORA hands
     * media to WorkerThread and its engine.
     */
    public static final int SELF = 0;
    public static final int AGORA = 1;

    public interface RtcClientListener {
        void onAllowSpeakStatus(boolean allowSpeak);

        /**
         * On the SELF accept path, video is true only in audio-video mode, audio is always passed
         * as false, and size is the raw "WxH" string from the accept payload.
         */
        void onEnterSpeak(boolean video, boolean audio, String size);

        void onDisconnectSpeak();

        void onSpeakError(Exception e);

        /**
         * Receives the capture size that setupVideo read from the first supported camera format;
         * in audio-only mode setupVideo is skipped, so both values stay at the 0 set by
         * startRtcConnect.
         */
        void onCameraOpen(int width, int height);
    }

    /**
     * Single-thread executor: the ICE setup queued by the constructor and every
     * releaseResourcesNow run one after another, off the socket and timer threads that call into
     * this class.
     */
    ScheduledExecutorService executor;

    /**
     * Runs when the host accepts the request. The 60-second apply timer is stopped first so it
     * cannot dispose the call that is now starting; the rest depends on speakMode.
     */
    public Emitter.Listener onAcceptSpeak = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ELog.i("rtcclient", "主播端接受连麦");
            // 停止超时Timer
            cancelApplyTimerTask();

            String result = args[0].toString();
            ELog.e("rtcclient", "result:" + result);
            if (speakMode == AGORA) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // channelId is cleared before reading, so a payload without it stops here
                    // instead of reusing the previous call's channel.
                    channelId = null;
                    if (jsonResult.has("channelId"))
                        channelId = jsonResult.getString("channelId");
                    if (null == channelId) {
                        ELog.e("rtcclient", "channelId is null");
                        return;
                    }
                    // viewToken and appId are only overwritten when the keys are present, so a
                    // payload lacking them keeps values from an earlier accept; both start as ""
                    // and an empty value stops the join.
                    if (jsonResult.has("viewToken"))
                        viewToken = jsonResult.getString("viewToken");
                    if (jsonResult.has("appId"))
                        appId = jsonResult.getString("appId");
                    if ("".equals(appId) || "".equals(viewToken)) {
                        ELog.e("rtcclient", "prepare agora info failed");
                        return;
                    }
                    // appId arrives as hex text of a Base64 string: hexStr2Str turns each hex pair
                    // into one character, and Base64 decoding of that text yields the id handed to
                    // the worker.
                    byte[] bytes = Base64.decode(hexStr2Str(appId), Base64.DEFAULT);
                    String decodedAppId = new String(bytes);
                    ELog.i("rtcclient", "appId:" + decodedAppId);

                    // startWorker blocks until the worker is ready or its engine failed, and it
                    // must run before configEngine and getRtcEngine use workerThread.
                    startWorker(decodedAppId);
                    if (workerThread.getRtcEngine() == null) {
                        ELog.e("rtcclient", "rtc engine init failed");
                        if (listener != null)
                            listener.onSpeakError(new Exception("rtc engine init failed"));
                        return;
                    }

                    // The payload is parsed again for videosize; if the key is missing the
                    // JSONException is only logged and 320x240 stays. A value such as "640x360"
                    // splits into ["640","360"] and becomes 640 by 360 encoder dimensions.
                    String videosize = "320x240";
                    try {
                        JSONObject jsonObject = new JSONObject(args[0].toString());
                        videosize = jsonObject.getString("videosize");
                    } catch (JSONException e) {
                        Log.e("rtcclient", e.getLocalizedMessage());
                    }
                    // 获取视频分辨率
                    String[] options = videosize.split("x");
                    ELog.i("rtcclient", "onAccept:width:" + options[0] + " height:" + options[1]);

                    VideoEncoderConfiguration.VideoDimensions dimensions = new VideoEncoderConfiguration.VideoDimensions();
                    dimensions.width = Integer.parseInt(options[0]);
                    dimensions.height = Integer.parseInt(options[1]);

                    // 设置视频参数
                    workerThread.configEngine(1, dimensions);

                    // 设置本地视图
                    workerThread.getRtcEngine().setupLocalVideo(new VideoCanvas(localView, 1, 0));
                    // 预览本地视图
                    workerThread.preview(true, localView, 0);

                    ELog.i("rtcclient", "....start joinChannel....");
                    workerThread.joinChannel(channelId, viewToken, 0);

                    // speak_enter is sent only after joinChannel was called; every early return
                    // above skips it, so the server is never told of an entry that failed locally.
                    socket.emit("speak_enter", videosize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (speakMode == SELF) {
                // Resets the handshake. Until this peer's "onaccept" speak message sets ready to
                // true, incoming offers are queued in pendingMessages instead of answered.
                ready = false;
                pendingMessages.clear();
                String videosize = "640x480";
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    videosize = jsonObject.getString("videosize");
                } catch (JSONException e) {
                    Log.e("rtcclient", e.getLocalizedMessage());
                }

                // 创建 OFFER 时,需要音视频轨道
                if (connectType.getType().equals("audiovideo") && localVideoSource == null) {
                    Log.e("rtcclient", "localVideoSource == null");
                    return;
                }
                socket.emit("speak_enter", videosize);

                String[] options = videosize.split("x");

                // The remote render size is set only in audio-video mode and only when a listener
                // exists; the same split "WxH" values feed ccRender.
                if (listener != null) {
                    ELog.i("rtcclient", "通知对端和用户进入连麦，连麦中.....");
                    if (ccRender != null) {
                        if (connectType == RtcConnectType.AUDIOVIDEO) {
                            ccRender.setVideoSize(Integer.parseInt(options[0]), Integer.parseInt(options[1]));
                        }
                    }
                    listener.onEnterSpeak((connectType == RtcConnectType.AUDIOVIDEO), false, videosize);
                }
            }
        }
    };
    private String viewToken = "";
    private String appId = "";
    /**
     * Peer list sent to this viewer in SELF mode; for every other participant this client becomes
     * the offerer.
     */
    public Emitter.Listener onSpeakPeerList = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("rtcclient", "onSpeakPeerList" + args[0]);
            if (null == args || args.length < 1) {
                return;
            }
            if (speakMode != SELF) {
                return;
            }
            try {
                JSONArray peerArray = new JSONArray(args[0].toString());
                Log.d("rtcclient", "jsonArray:" + peerArray.length());
                // Entries whose id equals this viewer are skipped. Because peerConnection and
                // remoteId are single fields, after the loop they describe the last remaining
                // peer, and each pass restarts the 30-second connect timeout.
                for (int i = 0; i < peerArray.length(); i++) {
                    JSONObject peer = peerArray.optJSONObject(i);
                    if (peer.getString("id").equals(viewer.getId())) {
                        continue;
                    }

                    parsePeerInfo(peer);

                    if (peerConnection != null) {
                        peerConnection.dispose();
                    }
                    startConnectTimeoutTimer();
                    createOffer();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles SELF-mode signaling messages keyed by "event". Any exception lands in the catch at
     * the end and goes to onSpeakError, including a null peerConnection on "answer" or
     * "candidate".
     */
    public Emitter.Listener onSpeakMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (null == args || args.length < 1) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                if (speakMode == SELF) {
                    if (null != jsonObject) {
                        String event = jsonObject.getString("event");
                        // "onaccept" marks the peer ready. With no queued offers this client sends
                        // a fresh offer; otherwise it answers every queued offer on one peer
                        // connection, which is created here only if none exists.
                        if ("onaccept".equals(event)) {
                            ready = true;
                            parsePeerInfo(jsonObject);
                            cancelConnectTimeoutTimerTask();
                            if (pendingMessages.isEmpty()) {
                                if (peerConnection != null) {
                                    peerConnection.dispose();
                                }
                                createOffer();
                            } else {
                                if (peerConnection == null) {
                                    startConnectTimeoutTimer();
                                    peerConnection = factory.createPeerConnection(iceServers, pcConstraints, peerConnectionObserver);
                                }
                                for (int i = 0; i < pendingMessages.size(); i++) {
                                    JSONObject message = pendingMessages.get(i);
                                    createAnswer(message);
                                }
                                pendingMessages.clear();
                            }
                            isSpeaking = true;
                        } else if ("cancel".equals(event)) {
                            isSpeaking = false;
                            dispose();
                            if (listener != null) {
                                listener.onDisconnectSpeak();
                            }
                            return;
                        } else if ("answer".equals(event)) {
                            SessionDescription sdp = parseSessionDescription("answer", jsonObject);
                            peerConnection.setRemoteDescription(sdpObserver, sdp);
                        } else if ("candidate".equals(event)) {
                            // The candidate's data is itself a JSON string with sdpMid,
                            // sdpMLineIndex and candidate, the same shape onIceCandidate sends.
                            JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                            IceCandidate remoteIceCandidate = new IceCandidate(dataObject.getString("sdpMid"), dataObject.getInt("sdpMLineIndex"), dataObject.getString("candidate"));
                            peerConnection.addIceCandidate(remoteIceCandidate);

                            // On API 21 and above the connect timeout is also cancelled once both
                            // descriptions exist and form an offer/answer pair in either direction
                            // (local offer with remote answer, or remote offer with a local
                            // answer). Below 21 only the ICE state callback cancels it.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                            } else {
                                if (null != peerConnection.getLocalDescription() && null != peerConnection.getRemoteDescription()) {
                                    if (peerConnection.getLocalDescription().type.equals(SessionDescription.Type.OFFER)) {
                                        if (peerConnection.getRemoteDescription().type.equals(SessionDescription.Type.ANSWER)) {
                                            cancelConnectTimeoutTimerTask();
                                        }
                                    } else {
                                        if (peerConnection.getRemoteDescription().type.equals(SessionDescription.Type.OFFER)) {
                                            cancelConnectTimeoutTimerTask();
                                        }
                                    }
                                }
                            }
                        } else if ("offer".equals(event)) {
                            // A ready peer's offer replaces any existing connection. In
                            // audio-video mode the camera is opened here if startRtcConnect did
                            // not already do it, and a new 30-second timeout guards the answer.
                            if (ready) {
                                parsePeerInfo(jsonObject);
                                cancelConnectTimeoutTimerTask();
                                if (peerConnection != null) {
                                    peerConnection.dispose();
                                }
                                if (connectType.getType().equals("audiovideo")) {
                                    if (null == localVideoSource) {
                                        initRtc();
                                        if (listener != null) {
                                            listener.onCameraOpen(captureWidth, captureHeight);
                                        }
                                    }
                                }
                                startConnectTimeoutTimer();
                                peerConnection = factory.createPeerConnection(iceServers, pcConstraints, peerConnectionObserver);
                                createAnswer(jsonObject);
                                isSpeaking = true;
                            } else {
                                // Not ready yet: the offer waits in pendingMessages and is
                                // answered when "onaccept" arrives.
                                pendingMessages.add(jsonObject);
                            }
                        }
                    }
                } else if (speakMode == AGORA) {
                    // nothing
                }
            } catch (Exception e) {
                Log.e("rtcclient", e.toString());
                if (listener != null)
                    listener.onSpeakError(e);
            }
        }

        // 设置远端 OFFER 并生成应答
        private void createAnswer(JSONObject message) throws JSONException {
            peerConnection.addStream(localStream);
            peerConnection.setRemoteDescription(sdpObserver, parseSessionDescription("offer", message));
            peerConnection.createAnswer(sdpObserver, new MediaConstraints());
        }
    };
    /**
     * Acts only when disconnectid is this viewer or the current remote peer. Unlike
     * onSpeakDisconnectThird it frees media without emitting any hangup event.
     */
    public Emitter.Listener onSpeakDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                String object = args[0].toString();
                JSONObject jsonObject = new JSONObject(object);
                String disconnectId = jsonObject.getString("disconnectid");
                if (disconnectId.equals(viewer.getId()) || disconnectId.equals(remoteId)) {
                    isSpeaking = false;
                    releaseResources();
                    if (listener != null) {
                        listener.onDisconnectSpeak();
                    }
                }
            } catch (JSONException e) {
                Log.e("rtcclient", e.getLocalizedMessage());
            }
        }
    };
    /**
     * Same id filter as onSpeakDisconnect, but goes through disConnectSpeak, which emits the
     * hangup event for the current mode, leaves an Agora channel and notifies the listener.
     */
    public Emitter.Listener onSpeakDisconnectThird = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                String object = args[0].toString();
                JSONObject jsonObject = new JSONObject(object);
                String disconnectId = jsonObject.getString("disconnectid");
                if (disconnectId.equals(viewer.getId()) || disconnectId.equals(remoteId)) {
                    isSpeaking = false;
                    disConnectSpeak();
                }
            } catch (JSONException e) {
                Log.e("rtcclient", e.getLocalizedMessage());
            }
        }
    };

    public RtcClient(Context context, RtcClientListener rtcClientListener,
                     Socket socket, Viewer viewer, SurfaceViewRenderer localRenderer, CCRTCRender ccrtcRender) {
        this.socket = socket;
        listener = rtcClientListener;
        this.viewer = viewer;
        this.context = context;
        this.localView = localRenderer;
        ccRender = ccrtcRender;
        executor = Executors.newSingleThreadScheduledExecutor();
        // ICE servers and constraints are filled only when both renderers are given.
        // prepareIceConfig queues that work on the executor, so it finishes later but before any
        // release queued afterwards.
        if (localRenderer == null || ccRender == null) {
        } else {
            prepareIceConfig();
            AudioManager commandManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Adds one TURN and one STUN entry on the same host with the same credentials, enables
     * DTLS-SRTP key agreement, and sets audio processing: echo cancellation and noise suppression
     * on, auto gain and high-pass filter off. initRtc reads audioConstraints, so these values
     * apply only if this task ran first.
     */
    private void prepareIceConfig() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                iceServers.add(new PeerConnection.IceServer("turn:turn.relay.example:3478", "TURN_USERNAME", "TURN_PASSWORD"));
                iceServers.add(new PeerConnection.IceServer("stun:turn.relay.example:3478", "TURN_USERNAME", "TURN_PASSWORD"));
                pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("levelControl", "true"));
            }
        });
    }

    private void initRtc() throws Exception {
        ELog.i("rtcclient", "初始化RTC模块和本地流(采集摄像头)");
        // A false result is reported to the listener, but setup still continues with the factory
        // below.
        boolean initSuccess = PeerConnectionFactory.initializeAndroidGlobals(this.context, true, true, true);
        if (!initSuccess) {
            if (listener != null)
                listener.onSpeakError(new Exception("initializeAndroidGolobals false"));
        }
        factory = new PeerConnectionFactory(new PeerConnectionFactory.Options());
        localStream = factory.createLocalMediaStream("ARDAMS");
        // The video track is added before the audio track, and only in audio-video mode; in audio
        // mode captureWidth and captureHeight keep their reset value of 0.
        if ("audiovideo".equals(connectType.getType())) {
            setupVideo();
        }
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localStream.addTrack(localAudioTrack);
        localAudioTrack.setEnabled(true);
    }

    private void setupVideo() throws Exception {
        // Camera index 1 is turned into a device name by cameraDescription, and the same name
        // selects the supported formats below.
        videoCapturer = VideoCapturerAndroid.create(cameraDescription(1), new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {
                // Open camera failed.
                if (listener != null) {
                    listener.onSpeakError(new Exception("摄像头打开失败"));
                }
            }

            @Override
            public void onCameraDisconnected() {
                // Camera disconnected.
                Log.e("rtcclient", "onCameraDisconnected");
            }

            @Override
            public void onCameraFreezed(String s) {
                // Camera froze.
                Log.e("rtcclient", "onCameraFreezed" + s);
            }

            @Override
            public void onCameraOpening(String s) {
                // Opening camera.
                Log.e("rtcclient", "onCameraOpening" + s);
            }

            @Override
            public void onFirstFrameAvailable() {
                // First frame
                Log.d("rtcclient", "onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                // Camera closed
                Log.d("rtcclient", "onCameraClosed");
            }
        });
        if (videoCapturer == null) {
            Log.e("rtcclient", "videoCapturerAndroid = null");
        }
        localVideoSource = factory.createVideoSource(videoCapturer);

        // The first supported format sets the capture size, captured at 30 frames per second. An
        // empty list throws IndexOutOfBoundsException, which reaches the caller's catch in
        // startRtcConnect or in onSpeakMessage.
        List<CameraEnumerationAndroid.CaptureFormat> formats = new Camera1Enumerator().getSupportedFormats(cameraDescription(1));
        captureHeight = formats.get(0).height;
        captureWidth = formats.get(0).width;
        videoCapturer.startCapture(captureWidth, captureHeight, 30);
        if (localVideoSource == null) {
            Log.e("rtcclient", "localVideoSource = null");
        }
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", localVideoSource);
        localVideoTrack.setEnabled(true);

        // The local track is drawn into localView with aspect-fill scaling; removeLocalRender
        // later detaches this same renderer.
        localRenderer = new VideoRenderer(this.localView);
        localVideoTrack.addRenderer(this.localRenderer);
        this.localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        localStream.addTrack(localVideoTrack);
    }

    private MediaStream localStream;
    private MediaConstraints audioConstraints = new MediaConstraints();
    private AudioTrack localAudioTrack;
    private int captureWidth;
    private int captureHeight;

    /**
     * Creates and starts a worker only if none exists, blocking until it is ready. An existing
     * worker keeps the appId it was built with; disConnectSpeak nulls workerThread so the next
     * accept builds a new one.
     */
    private void startWorker(String appId) {
        if (workerThread == null) {
            workerThread = new WorkerThread(this.context, appId, connectType, engineEventHandler);
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    /**
     * Replaces any pending connect-timeout task with a new one that runs disConnectSpeak on the
     * Timer's thread after 30 * 1000 ms, that is 30 seconds. The Timer is shared with the apply
     * timer and created lazily.
     */
    final void startConnectTimeoutTimer() {
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel();
        }
        connectTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                disConnectSpeak();
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(connectTimeoutTask, 30 * 1000);
    }

    /**
     * Assigns a new connection without disposing the old one, so callers dispose it first. The
     * offer asks to receive both audio and video even in audio-only mode, and its result goes to
     * sdpObserver.
     */
    final void createOffer() {
        Log.d("rtcclient", "initAndCreatOffer");

        peerConnection = factory.createPeerConnection(iceServers, pcConstraints, peerConnectionObserver);
        peerConnection.addStream(localStream);
        mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        peerConnection.createOffer(sdpObserver, mediaConstraints);
    }

    /**
     * The "data" field is a JSON string holding the SDP. Reserializing it and cutting from two
     * characters after the first colon up to two characters before the end keeps only the first
     * member's value, so the object is expected to hold a single string member.
     */
    final SessionDescription parseSessionDescription(String type, JSONObject jsonObject) throws JSONException {
        String sdpData = jsonObject.getString("data");
        JSONObject jsonObjectSDP = new JSONObject(sdpData);
        sdpData = jsonObjectSDP.toString();
        // Example: {"sdp":"v=0\r\n..."} serialises with escaped \r\n. The substring drops
        // "{"sdp":" plus the opening quote, and removes the closing quote and brace; the
        // replaceAll calls then restore real CRLF line breaks and plain slashes.
        sdpData = sdpData.substring(sdpData.indexOf(":") + 2, sdpData.length() - 2);
        sdpData = sdpData.replaceAll("\\\\r\\\\n", "\r\n");
        sdpData = sdpData.replaceAll("\\\\/", "/");
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpData);
    }

    private VideoTrack localVideoTrack;
    private VideoRenderer localRenderer;
    private VideoSource localVideoSource;

    private PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
        private VideoTrack remoteVideoTrack;

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.d("rtcclient", "onSignalingChange");
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            Log.d("rtcclient", "onIceConnectionChange" + iceConnectionState);
            // ICE state drives the connect timeout. CONNECTED or COMPLETED cancel it; FAILED
            // disposes, which frees media and sends a hangup if still speaking. The other states
            // only log.
            switch (iceConnectionState) {
                case NEW:// 新建立
                    break;
                case CONNECTED:// 已连接
                case COMPLETED:// 完成
                    cancelConnectTimeoutTimerTask();
                    break;
                case FAILED:// 失败
                    dispose();
                    break;
                case DISCONNECTED:// 断开
                    break;
                case CLOSED:// 关闭
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.d("rtcclient", "onIceConnectionReceivingChange");

        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.d("rtcclient", "onIceGatheringChange");
        }

        // Each local candidate goes to remoteId as a speak_message with an empty event and the
        // candidate JSON as a string in "data", the shape the "candidate" branch of onSpeakMessage
        // parses.
        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("candidate", iceCandidate.sdp);
                jsonObject.put("sdpMid", iceCandidate.sdpMid);
                jsonObject.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);

                JSONObject message = new JSONObject();
                message.put("fromname", viewer.getName());
                message.put("fromid", viewer.getId());
                message.put("fromrole", "student");
                message.put("toid", remoteId);
                message.put("event", "");
                message.put("data", jsonObject.toString());
                socket.emit("speak_message", message.toString());
            } catch (JSONException e) {
                Log.e("rtcclient", e.getLocalizedMessage());
            }

        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            // The remote stream is kept for pauseVoice and resumeVoice in every mode. Only in
            // audio-video mode is its first video track drawn into ccRender's WebRTC view, which
            // needs at least one video track.
            remoteStream = mediaStream;
            if (!"audiovideo".equals(connectType.getType())) {
                return;
            }
            remoteRenderer = new VideoRenderer(ccRender.getWebRtcRender());
            remoteVideoTrack = remoteStream.videoTracks.get(0);
            remoteVideoTrack.addRenderer(remoteRenderer);
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            // Removes the video track saved by onAddStream; in audio mode that field was never
            // set.
            mediaStream.removeTrack(remoteVideoTrack);
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.d("rtcclient", "onDataChannel");

        }

        @Override
        public void onRenegotiationNeeded() {
            Log.d("rtcclient", "onRenegotiationNeeded");

        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        }
    };
    private VideoRenderer remoteRenderer;
    private MediaStream remoteStream;

    /**
     * Receives the results of createOffer, createAnswer and setRemoteDescription for this client.
     */
    SdpObserver sdpObserver = new SdpObserverImpl(this);
    private MediaConstraints pcConstraints = new MediaConstraints();
    PeerConnection peerConnection;
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private MediaConstraints mediaConstraints;

    private PeerConnectionFactory factory;

    private VideoCapturerAndroid videoCapturer;
    private AudioSource audioSource;
    private TimerTask connectTimeoutTask;
    private SurfaceViewRenderer localView;
    SurfaceView remoteView;
    CCRTCRender ccRender;
    /**
     * Stays SELF until updateAllowSpeakStatus sets a mode; every handler branches on it.
     */
    int speakMode = SELF;
    Context context;
    String remoteId;
    String remoteRole;
    RtcConnectType connectType;
    /**
     * Static, so it is shared by every RtcClient instance. startApplyTimer sets it, and dispose
     * relies on it to decide whether to emit a hangup.
     */
    public static boolean isSpeaking;
    private Timer timer;
    private TimerTask applyTimerTask;
    RtcClientListener listener;
    private boolean allowSpeak;
    Socket socket;
    Viewer viewer;
    private String channelId;
    WorkerThread workerThread;

    long startTime = 0;

    private IRtcEngineEventHandler engineEventHandler = new EngineEventHandler(this);

    /**
     * Offers received before "onaccept", answered in arrival order once ready becomes true;
     * onAcceptSpeak clears both in SELF mode.
     */
    ArrayList<JSONObject> pendingMessages = new ArrayList<>();
    boolean ready = false;

    /**
     * The type string is sent as "type" in request_speak and compared against "audiovideo"
     * throughout to decide whether video is set up.
     */
    public static enum RtcConnectType {
        AUDIO("audio"), AUDIOVIDEO("audiovideo");
        private RtcConnectType(String type) {
            this.type = type;
        }
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * Speak messages carry a "data" member and identify the sender with fromid, fromname and
     * fromrole. Peer-list entries use id, name and role instead. Missing keys throw JSONException
     * to the caller.
     */
    private void parsePeerInfo(JSONObject jsonObject) throws JSONException {
        Log.d("rtcclient", jsonObject.toString());
        if (jsonObject.has("data")) {
            remoteId = jsonObject.getString("fromid");
            String remoteName = jsonObject.getString("fromname");
            remoteRole = jsonObject.getString("fromrole");
        } else {
            remoteId = jsonObject.getString("id");
            String remoteName = jsonObject.getString("name");
            remoteRole = jsonObject.getString("role");
        }
    }

    /**
     * rtc主动断开连麦
     */
    public void disConnectSpeak() {
        // 发送结束连麦事件
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("viewerId", viewer.getId());
            // The server event differs by mode: hangup_interaction for SELF,
            // hangup_interaction_third_party for AGORA. Any other mode emits nothing.
            if (speakMode == SELF) {
                socket.emit("hangup_interaction", jsonObject.toString());
            } else if (speakMode == AGORA) {
                socket.emit("hangup_interaction_third_party", jsonObject.toString());
            }
        } catch (JSONException e) {
            ELog.e("rtcclient", e.getLocalizedMessage());
        }

        // 断开连麦，释放资源
        if (speakMode == SELF)
            releaseResources();
        else if (speakMode == AGORA) {

            // The remote view is removed on ccRender's own thread via post. ccRender is checked
            // again inside the Runnable because destroy may have nulled it before the Runnable
            // runs.
            if (remoteView != null && ccRender != null) {
                ccRender.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ccRender == null)
                            return;
                        ccRender.removeView(remoteView);
                    }
                });
            }
            // Leaving and exiting the worker, then nulling it, lets the next accept start a fresh
            // worker through startWorker.
            if (null != workerThread) {
                workerThread.leaveChannel(channelId);
                workerThread.exit();
                workerThread = null;
            }
        }

        // 更新连麦状态
        isSpeaking = false;
        // The listener is notified in every mode, even when building the JSON message failed.
        if (listener != null) {
            listener.onDisconnectSpeak();
        }
    }

    /**
     * Runs releaseResourcesNow on the executor so callers on socket or timer threads do not block
     * on camera shutdown. Repeated calls are harmless because each resource is null-checked and
     * nulled.
     */
    private void releaseResources() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                releaseResourcesNow();
            }
        });
    }

    private void disposePeerConnection() {
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    /**
     * The peer connection is closed before the sources it uses. Each resource is nulled after
     * disposal so a second run skips it.
     */
    private void releaseResourcesNow() {
        disposePeerConnection();
        Log.d("rtcclient", "Closing audio source.");
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        Log.d("rtcclient", "Stopping capture.");
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // stopCapture can throw InterruptedException; it is rethrown unchecked on the
                // executor thread, which skips the video source release below.
                throw new RuntimeException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }

        Log.d("rtcclient", "Closing video source.");
        if (localVideoSource != null) {
            localVideoSource.dispose();
            localVideoSource = null;
        }

        Log.d("rtcclient", "Closing peerConnection connection factory.");
    }

    /**
     * Builds a device name such as "Camera 1, Facing front, Orientation 270" from
     * Camera.getCameraInfo. This name is passed both to VideoCapturerAndroid.create and to
     * Camera1Enumerator.getSupportedFormats.
     */
    private String cameraDescription(int facing) {
        StringBuilder builder = new StringBuilder();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(facing, info);
        String facingDescription = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        builder.append("Camera ");
        builder.append(facing).append(", ");
        builder.append("Facing ").append(facingDescription).append(", ");
        builder.append("Orientation ").append(info.orientation);
        return builder.toString();
    }

    // 请求连麦
    public void startRtcConnect(RtcConnectType connectType) {
        // Every local media field is reset so initRtc builds fresh objects, and so switchCamera
        // and removeLocalRender ignore capturers from an earlier call.
        this.connectType = connectType;
        localAudioTrack = null;
        localVideoSource = null;
        factory = null;
        localStream = null;
        audioSource = null;
        localVideoTrack = null;
        videoCapturer = null;
        captureWidth = 0;
        captureHeight = 0;
        try {
            // Only SELF mode opens the camera here; in AGORA mode local video is set up by the
            // worker once the host accepts.
            if (speakMode == SELF) {
                initRtc();
                if (listener != null) {
                    listener.onCameraOpen(captureWidth, captureHeight);
                }
            }
            // 启动超时Timer
            startApplyTimer();

            // Request payload: viewer id, name and the connect type string. The 60-second apply
            // timer is already running when it is sent.
            JSONObject joinInfo = new JSONObject();
            joinInfo.put("viewerId", viewer.getId());
            joinInfo.put("viewerName", viewer.getName());
            joinInfo.put("type", connectType.getType());
            ELog.i("rtcclient", "[--->start<--] request rtc...");
            socket.emit("request_speak", joinInfo.toString());
        } catch (Exception e) {
            if (listener != null)
                listener.onSpeakError(e);
        }
    }

    /**
     * Shorthand for SELF mode.
     */
    public void updateAllowSpeakStatus(boolean allowSpeak) {
        updateAllowSpeakStatus(allowSpeak, SELF);
    }

    /**
     * Records mode and permission. Revoking permission clears isSpeaking and frees media
     * asynchronously; the listener hears the new status in both cases.
     */
    public void updateAllowSpeakStatus(boolean allowSpeak, int speakMode) {
        this.speakMode = speakMode;
        this.allowSpeak = allowSpeak;

        if (!allowSpeak) {
            isSpeaking = false;
            releaseResources();
        }
        if (null != listener) {
            listener.onAllowSpeakStatus(allowSpeak);
        }
    }

    /**
     * Reads hex digit pairs through a lookup of the uppercase digits: "4A" gives 4 * 16 + 10 = 74,
     * one byte. The array holds length / 2 bytes, so a trailing odd character is ignored, and a
     * character missing from the table makes indexOf return -1 inside the sum.
     */
    public String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Cancelling only stops the pending run; the reference is kept until startConnectTimeoutTimer
     * replaces it.
     */
    public void cancelConnectTimeoutTimerTask() {
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel();
        }
    }

    /**
     * No-op when no capturer exists: audio mode, AGORA mode, before initRtc, or after release.
     */
    public void switchCamera() {
        if (videoCapturer == null)
            return;
        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
                Log.d("rtcclient", "onCameraSwitchDone" + b);
            }

            @Override
            public void onCameraSwitchError(String s) {
                Log.e("rtcclient", s + "");
            }
        });
    }

    /**
     * If the host has not accepted within 60 * 1000 ms, the task tells the listener the call ended
     * and disposes. Setting isSpeaking here makes that dispose, or any earlier one, emit the
     * hangup event.
     */
    public void startApplyTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (applyTimerTask != null) {
            applyTimerTask.cancel();
        }
        applyTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnectSpeak();
                }
                isSpeaking = false;
                RtcClient.this.dispose();
            }
        };
        timer.schedule(applyTimerTask, 60 * 1000);
        isSpeaking = true;
    }

    /**
     * The connect timeout is cancelled only when an apply task also exists.
     */
    public void cancelTimer() {
        if (timer != null && applyTimerTask != null) {
            applyTimerTask.cancel();
            cancelConnectTimeoutTimerTask();
        }
    }

    public void cancelApplyTimerTask() {
        if (timer != null && applyTimerTask != null) {
            applyTimerTask.cancel();
        }
    }

    /**
     * Detaches the preview renderer that setupVideo attached; the capture keeps running.
     */
    public void removeLocalRender() {
        if (localRenderer != null && localVideoTrack != null) {
            localVideoTrack.removeRenderer(localRenderer);
        }
    }

    /**
     * Media release is queued first; if still speaking, isSpeaking is cleared before
     * disConnectSpeak, which in SELF mode queues a second release that finds everything already
     * null.
     */
    public void dispose() {
        releaseResources();
        if (isSpeaking) {
            isSpeaking = false;
            disConnectSpeak();
        }
    }

    /**
     * Drops view and listener references, so later callbacks skip the listener and the posted view
     * removal returns early.
     */
    public void destroy() {
        localView = null;
        ccRender = null;
        listener = null;
    }

    /**
     * Mutes only the first remote audio track, and does nothing before onAddStream has stored a
     * remote stream; resumeVoice reverses it.
     */
    public void pauseVoice() {
        if (null != remoteStream && null != remoteStream.audioTracks
                && remoteStream.audioTracks.size() > 0) {
            remoteStream.audioTracks.get(0).setEnabled(false);
        }
    }

    public void resumeVoice() {
        if (null != remoteStream && null != remoteStream.audioTracks
                && remoteStream.audioTracks.size() > 0) {
            remoteStream.audioTracks.get(0).setEnabled(true);
        }
    }
}
