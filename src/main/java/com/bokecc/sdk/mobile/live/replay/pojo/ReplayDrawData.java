/*
 * Holds one whiteboard draw event of a replay, either parsed from JSON or filled through setters,
 * and keeps the raw JSON text in drawData.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制画板
 */

public class ReplayDrawData implements ReplayDrawInterface, Serializable {

    /**
     * The JSON constructor does not set this field, so it stays 0 until setId is called.
     */
    public long id;
    public int time;
    public String data;
    public int pageNum;
    public String drawData;

    public ReplayDrawData(){

    }

    /**
     * time, data and pageNum are required keys, and a missing one throws JSONException.
     */
    public ReplayDrawData(JSONObject jsonObject) throws JSONException {
        this.time = jsonObject.getInt("time");
        this.data = jsonObject.getString("data");
        this.pageNum = jsonObject.getInt("pageNum");
        // The whole source object is kept as text, so fields not copied here are still available
        // to readers of drawData.
        this.drawData = jsonObject.toString();
    }

    @Override
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDrawData() {
        return drawData;
    }

    public void setDrawData(String drawData) {
        this.drawData = drawData;
    }

    @Override
    public String toString() {
        return "ReplayDrawData{" +
                "id=" + id +
                ", time=" + time +
                ", data='" + data + '\'' +
                ", pageNum=" + pageNum +
                ", drawData='" + drawData + '\'' +
                '}';
    }
}
