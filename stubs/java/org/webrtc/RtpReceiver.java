/*
 * Stand-in for org.webrtc.RtpReceiver of the 2017-era WebRTC Android API. The project only names
 * the type (PeerConnection.Observer.onAddTrack); the stand-in never reports one.
 */
package org.webrtc;

public class RtpReceiver {
}
