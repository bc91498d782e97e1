/*
 * Stand-in for org.webrtc.VideoCapturerAndroid of the 2017-era WebRTC Android API. No camera is
 * opened: startCapture reports opening and a first frame to the events handler, stopCapture
 * reports closing, and switchCamera flips between the front and back camera. Events are reported
 * on the calling thread.
 */
package org.webrtc;

public class VideoCapturerAndroid implements CameraVideoCapturer {

    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private boolean frontFacing;
    private boolean capturing;
    private boolean disposed;

    private VideoCapturerAndroid(String cameraName, CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.frontFacing = cameraName != null && cameraName.contains("Facing front");
    }

    /** The name is the one the camera enumeration gives, e.g. "Camera 1, Facing front, Orientation 270". */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
        return new VideoCapturerAndroid(name, eventsHandler);
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed) {
            throw new IllegalStateException("capturer is disposed");
        }
        if (capturing) {
            return;
        }
        capturing = true;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
            // Both events fire at once here, while the library reports the first frame only after
            // the camera delivers one.
            eventsHandler.onFirstFrameAvailable();
        }
    }

    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    public synchronized void dispose() {
        disposed = true;
    }

    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        if (!capturing) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("Camera is not capturing");
            }
            return;
        }
        frontFacing = !frontFacing;
        // This flips without checking that a second camera exists, while the library reports a
        // switch error on a device with only one camera.
        cameraName = frontFacing ? "Camera 1, Facing front" : "Camera 0, Facing back";
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(frontFacing);
        }
    }

    @Override
    public String toString() {
        return "VideoCapturerAndroid[" + cameraName + "]";
    }
}
