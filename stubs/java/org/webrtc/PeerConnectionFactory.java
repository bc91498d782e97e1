/*
 * Stand-in for org.webrtc.PeerConnectionFactory of the 2017-era WebRTC Android API: makes local
 * streams, sources, tracks and peer connections. No native stack, camera or microphone is used.
 */
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    public static class Options {
        public Options() {
        }
    }

    /** Succeeds whenever a context is given; nothing native is loaded. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean videoHwAcceleration) {
        return context != null;
    }

    public PeerConnectionFactory(Options options) {
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturerAndroid capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        // The ICE servers and constraints are ignored here, while the library passes them to the
        // native connection it creates.
        return new PeerConnection(observer);
    }
}
