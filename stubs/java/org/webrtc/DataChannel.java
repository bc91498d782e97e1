/*
 * Stand-in for org.webrtc.DataChannel of the 2017-era WebRTC Android API. The project only names
 * the type (PeerConnection.Observer.onDataChannel); the stand-in never opens one.
 */
package org.webrtc;

public class DataChannel {
}
