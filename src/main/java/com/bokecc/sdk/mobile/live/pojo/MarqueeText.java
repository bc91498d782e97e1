/*
 * Holds the text settings of a marquee, read once from a JSON object by the constructor and then
 * exposed through getters and setters. It is Serializable, so it can be passed around whole.
 * Missing keys give defaults instead of an exception: empty content and color, and a font size of
 * zero.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarqueeText implements Serializable {

    private String content;
    private int fontSize;
    private String color;

    /**
     * Only a key that is present with a value that cannot be read as the needed type throws
     * JSONException.
     */
    public MarqueeText(JSONObject jsonObject) throws JSONException {
        this.content = jsonObject.has("content") ? jsonObject.getString("content"): "";
        this.fontSize = jsonObject.has("font_size") ? jsonObject.getInt("font_size"): 0;
        this.color = jsonObject.has("color") ? jsonObject.getString("color"): "";
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFont_size() {
        return this.fontSize;
    }

    public void setFont_size(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "MarqueeText{" +
                "content='" + content + '\'' +
                ", font_size=" + fontSize +
                ", color='" + color + '\'' +
                '}';
    }
}
