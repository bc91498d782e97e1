/*
 * Stand-in for org.webrtc.MediaStream of the 2017-era WebRTC Android API: a labelled holder of
 * audio and video tracks. Made by PeerConnectionFactory (local) and PeerConnection (remote).
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaStream {

    public final List<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final List<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        // This only adds the track to the list, while the library also adds it to the native
        // stream.
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    @Override
    public String toString() {
        return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
