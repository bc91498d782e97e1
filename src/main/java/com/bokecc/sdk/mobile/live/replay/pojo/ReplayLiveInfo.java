/*
 * Holds the start and end time strings of a live session, filled from a JSON object, through
 * setters, or key by key through parse.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播基本信息
 */
public class ReplayLiveInfo {

    /**
     * Kept as the strings that were received, with no conversion into a time value.
     */
    private String startTime;
    private String endTime;

    public ReplayLiveInfo(){

    }

    /**
     * A missing startTime or endTime becomes an empty string rather than null. The no-argument
     * constructor instead leaves both fields null until they are set.
     */
    public ReplayLiveInfo(JSONObject channelInfo) throws JSONException {
        if (channelInfo.has("startTime")) {
            startTime = channelInfo.getString("startTime");
        } else {
            startTime = "";
        }
        if (channelInfo.has("endTime")) {
            endTime = channelInfo.getString("endTime");
        } else {
            endTime = "";
        }
    }

    public void setStartTime(String startTime){
        this.startTime = startTime;
    }

    public void setEndTime(String endTime){
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Only the keys "startTime" and "endTime" have an effect, and other keys are ignored.
     * String.valueOf turns a null value into "null".
     */
    public void parse(String key,Object value){
        switch (key){
            case "startTime":
                startTime = String.valueOf(value);
                break;
            case "endTime":
                endTime = String.valueOf(value);
                break;
        }
    }
}
