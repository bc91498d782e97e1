/*
 * Stand-in for org.webrtc.VideoTrack of the 2017-era WebRTC Android API: an id, an enabled flag
 * and the renderers attached to it. No frames are delivered to the renderers.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {

    private final String id;
    private volatile boolean enabled = true;
    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<VideoRenderer>();

    VideoTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        boolean changed = enabled != enable;
        enabled = enable;
        return changed;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        // This only drops the renderer from the list, while the library also detaches it natively
        // and disposes it.
        renderers.remove(renderer);
    }

    @Override
    public String toString() {
        return "VideoTrack[" + id + ", renderers=" + renderers.size() + (enabled ? "" : ", disabled") + "]";
    }
}
