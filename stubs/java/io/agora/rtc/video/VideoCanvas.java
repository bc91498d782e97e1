/*
 * Stand-in for io.agora.rtc.video.VideoCanvas of the third-party RTC engine library: the view a
 * user's video is drawn into, with its render mode (1 = hidden/crop) and the user id.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
