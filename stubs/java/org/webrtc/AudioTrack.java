/*
 * Stand-in for org.webrtc.AudioTrack of the 2017-era WebRTC Android API: an id and an enabled
 * flag; no audio is played or captured.
 */
package org.webrtc;

public class AudioTrack {

    private final String id;
    private volatile boolean enabled = true;

    AudioTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        boolean changed = enabled != enable;
        enabled = enable;
        return changed;
    }

    @Override
    public String toString() {
        return "AudioTrack[" + id + (enabled ? "" : ", disabled") + "]";
    }
}
