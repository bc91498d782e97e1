/*
 * Runnable posted onto the document web view: it passes one animation step, serialized as JSON, to
 * a page-side JavaScript function and then makes the web view visible.
 */
package com.bokecc.sdk.mobile.live.replay.flexible;

import android.view.View;

import org.json.JSONObject;

class AnimationChangeTask implements Runnable {
    final JSONObject animation;
    final ReplayMessageHandler handler;

    AnimationChangeTask(ReplayMessageHandler handler, JSONObject object) {
        this.handler = handler;
        this.animation = object;
    }

    @Override
    public void run() {
        handler.replay.docWebView.loadUrl("javascript:on_cc_live_dw_animation_change(" + animation.toString() + ")");
        handler.replay.docWebView.setVisibility(View.VISIBLE);
    }
}
