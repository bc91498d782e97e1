/*
 * Builds the current viewer from a login JSON object: id, name, key, group and an optional Marquee
 * made from a string. Optional parts fall back differently: a missing groupId becomes "", while a
 * missing or empty marquee string leaves the marquee null.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Viewer {

    private String id;

    private String name;

    private String key; // key有可能为空

    private String groupId;

    private Marquee marquee; // 有可能为null

    public Viewer(JSONObject jsonObject) throws JSONException {
        // "name", "key" and "id" are all required here, and getString throws JSONException for a
        // missing one. An empty key value is kept as "".
        name = jsonObject.getString("name");
        key = jsonObject.getString("key");
        id = jsonObject.getString("id");
        if (jsonObject.has("groupId")) {
            groupId = jsonObject.getString("groupId");
        } else {
            groupId = "";
        }

        // A present but empty marquee string skips the else branch, yet the field still stays null
        // by default. Only a non-empty string reaches the Marquee constructor.
        if (jsonObject.has("marquee")) {
            String marqueeStr = jsonObject.getString("marquee");
            if (!TextUtils.isEmpty(marqueeStr)) {
                marquee = new Marquee(marqueeStr);
            }
        } else {
            marquee = null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Marquee getMarquee() {
        return marquee;
    }

    public void setMarquee(Marquee marquee) {
        this.marquee = marquee;
    }
}
