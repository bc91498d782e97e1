/*
 * Stand-in for org.webrtc.VideoSource of the 2017-era WebRTC Android API: the source fed by a
 * capturer. dispose only marks it released; the capturer is stopped and disposed by its owner.
 */
package org.webrtc;

public class VideoSource {

    private final VideoCapturerAndroid capturer;
    private volatile boolean disposed;

    VideoSource(VideoCapturerAndroid capturer) {
        this.capturer = capturer;
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return "VideoSource[" + capturer + (disposed ? ", disposed" : "") + "]";
    }
}
