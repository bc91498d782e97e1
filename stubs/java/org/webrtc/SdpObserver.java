/*
 * Stand-in for org.webrtc.SdpObserver of the 2017-era WebRTC Android API: the four callbacks that
 * PeerConnection's createOffer/createAnswer/setLocalDescription/setRemoteDescription report to.
 */
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
