/*
 * Stand-in for org.webrtc.AudioSource of the 2017-era WebRTC Android API. It holds no microphone;
 * dispose only marks it released.
 */
package org.webrtc;

public class AudioSource {

    private volatile boolean disposed;

    AudioSource() {
    }

    public void dispose() {
        // This only sets a flag here, while the library frees the native audio source.
        disposed = true;
    }

    @Override
    public String toString() {
        return "AudioSource[" + (disposed ? "disposed" : "live") + "]";
    }
}
