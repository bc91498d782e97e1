/*
 * Parses one page animation entry into the four fields that place it by time, document, page and
 * step, and also keeps the entry's JSON text, which toString returns. Implementing
 * ReplayDrawInterface lets it share the time-ordered lists used for other doc events.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档动画
 */
public class ReplayPageAnimation implements ReplayDrawInterface {

    private int time;
    private String encryptDocId;
    private int step;
    private int pageNum;

    /**
     * Kept in full beside the parsed fields, so toString needs no rebuilding.
     */
    private String animationData;

    /**
     * time, encryptDocId, step and pageNum are required. A missing one throws JSONException.
     */
    public ReplayPageAnimation(JSONObject jsonObject) throws JSONException {
        // The required keys are read before the JSON text is captured, so a malformed entry throws
        // before any text is stored.
        this.time = jsonObject.getInt("time");
        this.encryptDocId = jsonObject.getString("encryptDocId");
        this.step = jsonObject.getInt("step");
        this.pageNum = jsonObject.getInt("pageNum");
        // Keeps the JSON exactly as received; it is sent to the doc view as is.
        this.animationData = jsonObject.toString();
    }

    /**
     * Returns the raw JSON of the animation entry.
     */
    @Override
    public String toString() {
        return animationData;
    }

    @Override
    public int getTime() {
        return time;
    }

    public String getEncryptDocId() {
        return encryptDocId;
    }

    public int getStep() {
        return step;
    }

    public int getPageNum() {
        return pageNum;
    }
}
