/*
 * Stand-in for org.webrtc.SurfaceViewRenderer of the 2017-era WebRTC Android API: a SurfaceView
 * that a VideoRenderer draws into. The stand-in draws nothing; it keeps its scaling type.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {

    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        // The value is only stored here, while the library also applies it to the view's layout
        // measurement and requests a new layout.
        this.scalingType = scalingType;
    }
}
