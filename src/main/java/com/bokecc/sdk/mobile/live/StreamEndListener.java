/*
 * Handles the end-stream socket event. It marks the live session as waiting and preparing, reads
 * endNormal from the payload's value object, and posts a StreamEndTask 500 ms later.
 */
package com.bokecc.sdk.mobile.live;

import android.text.TextUtils;

import com.bokecc.common.log.base.ELog;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

class StreamEndListener implements Emitter.Listener {
    final DWLive live;

    StreamEndListener(DWLive live) {
        this.live = live;
    }

    @Override
    public void call(Object... args) {
        ELog.i(DWLive.LOG_TAG, "onEndStream...");

        // A null argument returns before any state is changed.
        if (args[0] == null) {
            ELog.e(DWLive.LOG_TAG, "onEndStream args is null ");
            return;
        }

        String jsonString = (String) args[0];

        // State is reset before the payload is checked, so an empty payload still marks the stream
        // as waiting but posts no task.
        live.streamWaiting = true;
        live.playStatus = DWLive.PlayStatus.PREPARING;

        if (TextUtils.isEmpty(jsonString)) {
            ELog.i(DWLive.LOG_TAG, "onEndStream jsonString is null");
            return;
        }
        // endNormal defaults to true. getJSONObject throws when the value key is missing, so that
        // case, like any other parse error, logs and returns without posting the task.
        boolean endNormal = true;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject value = jsonObject.getJSONObject("value");
            if (value != null) {
                endNormal = value.getBoolean("endNormal");
            }
        } catch (JSONException e) {
            ELog.e(DWLive.LOG_TAG, String.format("onEndStream %s", e.toString()));
            return;
        }
        live.mainHandler.postDelayed(new StreamEndTask(this, endNormal), 500);
    }
}
