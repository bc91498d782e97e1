/*
 * Reads a recording's title and description from JSON; both keys are optional, and an absent key
 * leaves its field null rather than empty.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRecordInfo {
    private String title;
    private String description;

    /**
     * An empty object gives an instance with both fields null, because neither key is required.
     */
    public BaseRecordInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("description")) {
            description = jsonObject.getString("description");
        }
        if (jsonObject.has("title")) {
            title = jsonObject.getString("title");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BaseRecordInfo{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
