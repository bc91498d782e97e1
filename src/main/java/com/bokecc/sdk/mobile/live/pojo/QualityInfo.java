/*
 * Reads one stream quality entry from a JSON object and keeps its app, desc and suffix strings.
 * getDesc turns three known desc codes into display labels, while toString keeps the raw code.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清晰度类
 */
public class QualityInfo {

    String app;

    String desc;

    String suffix;

    /**
     * Each key is read with getString, so a missing "app", "desc" or "suffix" throws JSONException
     * and no object is created.
     */
    public QualityInfo(JSONObject jsonObject) throws JSONException {
        app = jsonObject.getString("app");
        desc = jsonObject.getString("desc");
        suffix = jsonObject.getString("suffix");
    }

    public String getApp() {
        return app;
    }

    public String getDesc() {
        // The codes are matched ignoring case, so "RES_QUALITY_NORMAL" also returns "高清"; any
        // other non-empty code and an empty or null desc are returned unchanged.
        if (!TextUtils.isEmpty(desc) && desc.equalsIgnoreCase("res_quality_original")) { // 原画
            return "原画";
        } else if (!TextUtils.isEmpty(desc) && desc.equalsIgnoreCase("res_quality_normal")) { // 高清
            return "高清";
        } else if (!TextUtils.isEmpty(desc) && desc.equalsIgnoreCase("res_quality_low")) { // 流畅
            return "流畅";
        }
        return desc;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String toString() {
        // This returns the raw code, such as "res_quality_low", not the label that getDesc gives.
        return desc;
    }
}
