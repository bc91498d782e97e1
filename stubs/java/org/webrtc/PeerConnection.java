/*
 * Stand-in for org.webrtc.PeerConnection of the 2017-era WebRTC Android API. No network or media
 * is used; the connection walks through the offer/answer exchange and then reports itself
 * connected:
 * - createOffer/createAnswer report onCreateSuccess with a description whose session name is this
 *   connection's name (an answer needs a remote offer first);
 * - setLocalDescription reports onSetSuccess, then one local candidate to the Observer;
 * - setRemoteDescription reports onSetSuccess;
 * - once both descriptions are set, the Observer gets onIceConnectionChange(CONNECTED) and
 *   onAddStream with a remote stream of one audio and one video track.
 * As in the real library, every callback runs on one signaling thread shared by the process, in
 * the order the calls were made. After dispose no further callback is made.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {

    /** No constant is read by the callers; the stand-in never reports a signaling change. */
    public enum SignalingState {
    }

    /** No constant is read by the callers; the stand-in never reports a gathering change. */
    public enum IceGatheringState {
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public static class IceServer {
        private final String uri;
        private final String username;
        private final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ThreadPoolExecutor SIGNALING = newSignalingThread();

    private static ThreadPoolExecutor newSignalingThread() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "webrtc-signaling");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private final int id;
    private final String name;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile boolean disposed;
    private boolean connected;

    PeerConnection(Observer observer) {
        this.id = COUNT.incrementAndGet();
        this.name = "peerconnection-" + id;
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addStream(MediaStream stream) {
        if (disposed) {
            return false;
        }
        synchronized (localStreams) {
            return localStreams.add(stream);
        }
    }

    /** Accepted only once a remote description is set, as in the real library. */
    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate's text is never parsed or checked here, while the library parses it and
        // returns false for one it cannot apply.
        return !disposed && candidate != null && remoteDescription != null;
    }

    /**
     * The constraints are ignored here, as in createAnswer, while the library uses them to decide
     * which media the description offers.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                SessionDescription remote = remoteDescription;
                if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!pairs(sdp, remoteDescription)) {
                    sdpObserver.onSetFailure("SetLocalDescription: an answer needs a remote offer");
                    return;
                }
                localDescription = sdp;
                sdpObserver.onSetSuccess();
                // A single loopback candidate is made up here, while the library gathers
                // candidates from the network interfaces and the configured ICE servers.
                observer.onIceCandidate(new IceCandidate("audio", 0,
                        "candidate:" + id + " 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
                connectIfReady();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!pairs(sdp, localDescription)) {
                    sdpObserver.onSetFailure("SetRemoteDescription: an answer needs a local offer");
                    return;
                }
                remoteDescription = sdp;
                sdpObserver.onSetSuccess();
                connectIfReady();
            }
        });
    }

    public void dispose() {
        // This only sets a flag, so queued tasks then do nothing, while the library also closes
        // the connection and frees its native object.
        disposed = true;
    }

    /** An offer may always be set; an answer only against an offer on the other side. */
    private static boolean pairs(SessionDescription sdp, SessionDescription other) {
        if (sdp.type == SessionDescription.Type.OFFER) {
            return true;
        }
        return other != null && other.type == SessionDescription.Type.OFFER;
    }

    private void connectIfReady() {
        if (connected || localDescription == null || remoteDescription == null) {
            return;
        }
        connected = true;
        // CONNECTED is reported as soon as both descriptions are set, with no connectivity check,
        // while the library reports it only after ICE checks succeed.
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        String label = "remote-" + name;
        MediaStream remoteStream = new MediaStream(label);
        remoteStream.addTrack(new AudioTrack(label + "a0"));
        remoteStream.addTrack(new VideoTrack(label + "v0"));
        observer.onAddStream(remoteStream);
    }

    private String describe() {
        // This SDP has no media sections, while the library's descriptions carry audio and video
        // lines with codecs and transport details.
        return "v=0\r\n"
                + "o=- " + id + " 2 IN IP4 127.0.0.1\r\n"
                + "s=" + name + "\r\n"
                + "t=0 0\r\n";
    }

    /** Runs the task on the signaling thread unless the connection has been disposed by then. */
    private void post(final Runnable task) {
        SIGNALING.execute(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    task.run();
                }
            }
        });
    }
}
