/*
 * Stand-in for org.webrtc.RendererCommon of the 2017-era WebRTC Android API: only the scaling
 * type the project sets on its renderer.
 */
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        /**
         * This is the only constant here, while the library's ScalingType also has
         * SCALE_ASPECT_FIT and SCALE_ASPECT_BALANCED.
         */
        SCALE_ASPECT_FILL
    }
}
