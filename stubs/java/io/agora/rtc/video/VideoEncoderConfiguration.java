/*
 * Stand-in for io.agora.rtc.video.VideoEncoderConfiguration of the third-party RTC engine
 * library: the size, frame rate, bitrate (0 = standard) and orientation of the sent video.
 */
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions() {
        }
    }

    public enum FRAME_RATE {
        /**
         * This is the only rate in this stub, while the library's FRAME_RATE also lists other
         * rates, from 1 up to 60 fps.
         */
        FRAME_RATE_FPS_24
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE
    }

    public VideoDimensions dimensions;
    public FRAME_RATE frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
