/*
 * Holds one replay broadcast message parsed from JSON and exposes its content and its time in the
 * replay.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayBroadCastMsg {
    private String content;
    private int time;
    private String publisherId;
    private String publisherName;
    private String publisherRole;

    /**
     * content, time, publisherId and publisherName are required and throw JSONException when
     * missing. publisherRole is optional and becomes an empty string when absent.
     */
    public ReplayBroadCastMsg(JSONObject jsonObject) throws JSONException {
        this.content = jsonObject.getString("content");
        this.time = jsonObject.getInt("time");
        this.publisherId = jsonObject.getString("publisherId");
        this.publisherName = jsonObject.getString("publisherName");
        this.publisherRole = jsonObject.optString("publisherRole");
    }

    public String getContent() {
        return this.content;
    }

    public int getTime() {
        return this.time;
    }
}
