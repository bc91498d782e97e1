/*
 * Keeps the renderer created in either constructor sized to the video's aspect ratio by measuring
 * it again in onMeasure with the last size given to setVideoSize. The size fields are volatile
 * because that setter may run on another thread while measuring runs on this view's thread. The
 * child add and remove hooks switch the renderer's visibility, so that at most one video surface
 * shows at a time.
 */
package com.bokecc.sdk.mobile.live.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.webrtc.SurfaceViewRenderer;

/**
 * The view an app puts in its layout for the remote co-host video. In peer-to-peer mode the remote
 * track draws into the SurfaceViewRenderer it holds, centred and sized to the video's aspect ratio
 * once setVideoSize is called. In engine mode the engine's remote view is added to it as a further
 * child, and the renderer is hidden while that view is present.
 */
public class CCRTCRender extends FrameLayout {
    private SurfaceViewRenderer webRtcRender;
    private volatile int videoWidth;
    private volatile int videoHeight;

    public CCRTCRender(Context context) {
        super(context);
        initViews(context);
    }

    public CCRTCRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        webRtcRender = new SurfaceViewRenderer(context);
        // CENTER gravity only matters once onMeasure makes the renderer smaller than this view.
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        addView(webRtcRender, params);
    }

    public SurfaceViewRenderer getWebRtcRender() {
        return webRtcRender;
    }

    /**
     * May be called from any thread: the size is stored and the new layout is requested on this
     * view's thread. A width or height of 0 or less returns the renderer to full size.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * After the normal pass, the renderer is measured again to the largest size of the video's
     * aspect ratio that fits this view; its CENTER gravity then centres it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each volatile is read only once, so the check and the division below use the same
        // values, and a concurrent change to 0 cannot cause a division by zero.
        int width = videoWidth;
        int height = videoHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int fitWidth = availableWidth;
        int fitHeight = availableHeight;
        // Compares aspect ratios by cross-multiplying, in long to avoid int overflow. For example,
        // a 1080x1920 area and a 640x480 video give 1080*480=518400, which is not greater than
        // 1920*640=1228800, so the width fills and the height becomes 1080*480/640=810.
        if ((long) availableWidth * height > (long) availableHeight * width) {
            // The area is wider than the video. For example, a 1920x1080 area and a 640x480 video
            // give 1920*480=921600, which is greater than 1080*640=691200, so the height fills and
            // the width becomes 1080*640/480=1440.
            fitWidth = (int) ((long) availableHeight * width / height);
        } else {
            fitHeight = (int) ((long) availableWidth * height / width);
        }
        // Measuring with EXACTLY replaces the size the normal pass gave the renderer. Math.max
        // turns a negative space, which appears when the padding is larger than the view, into 0.
        webRtcRender.measure(MeasureSpec.makeMeasureSpec(Math.max(fitWidth, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(fitHeight, 0), MeasureSpec.EXACTLY));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Any child other than the renderer hides it, for example the engine's remote view that
        // EngineEventHandler adds.
        if (child != webRtcRender && webRtcRender != null) {
            webRtcRender.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == webRtcRender || webRtcRender == null) {
            return;
        }
        // The removed child may still be counted here, so it is skipped by identity.
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            if (other != webRtcRender && other != child) {
                return;
            }
        }
        webRtcRender.setVisibility(View.VISIBLE);
    }
}
