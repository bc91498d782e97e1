/*
 * Holds one broadcast notice parsed from JSON; only content is required, and the other fields keep
 * their defaults when absent.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastMsg {
    private String content;
    private int time;
    private String createTime;
    private String id;

    public BroadCastMsg(JSONObject jsonObject) throws JSONException {
        content = jsonObject.getString("content");
        // An absent time leaves 0, and an absent createTime or id leaves null. No setter exists
        // for content or time, so both are fixed after construction.
        if (jsonObject.has("time")) {
            time = jsonObject.getInt("time");
        }
        if (jsonObject.has("createTime")) {
            createTime = jsonObject.getString("createTime");
        }
        if (jsonObject.has("id")) {
            id = jsonObject.getString("id");
        }
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
