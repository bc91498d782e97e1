/*
 * Stand-in for org.webrtc.Camera1Enumerator of the 2017-era WebRTC Android API. No camera is
 * queried: every device name reports the same single capture format, 640x480.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class Camera1Enumerator {

    public Camera1Enumerator() {
    }

    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<CameraEnumerationAndroid.CaptureFormat>();
        // This format is fixed here, while the library queries the named camera for the formats it
        // really supports.
        formats.add(new CameraEnumerationAndroid.CaptureFormat(640, 480));
        return formats;
    }
}
