/*
 * Stand-in for org.webrtc.CameraEnumerationAndroid of the 2017-era WebRTC Android API: only the
 * CaptureFormat value type that Camera1Enumerator returns.
 */
package org.webrtc;

public class CameraEnumerationAndroid {

    public static class CaptureFormat {
        public final int width;
        public final int height;

        /**
         * This holds only width and height here, while the library's CaptureFormat also carries a
         * frame-rate range.
         */
        CaptureFormat(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }
}
