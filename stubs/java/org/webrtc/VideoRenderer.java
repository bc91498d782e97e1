/*
 * Stand-in for org.webrtc.VideoRenderer of the 2017-era WebRTC Android API: binds a video track to
 * a render target (Callbacks, e.g. SurfaceViewRenderer). The stand-in delivers no frames, so
 * Callbacks has no methods here.
 */
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
    }

    private final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public String toString() {
        return "VideoRenderer[" + callbacks + "]";
    }
}
