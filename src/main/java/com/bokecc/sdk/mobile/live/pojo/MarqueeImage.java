/*
 * Holds the image part of a marquee: its URL, width and height. All keys are optional; absent ones
 * give "" for the URL and 0 for the sizes, so no field is null after parsing.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarqueeImage implements Serializable {
    private String image_url;
    private int width;
    private int height;

    /**
     * Unlike Marquee's text and image fields, these never end up null. A caller checking whether
     * an image is set must test for an empty URL or a zero size instead.
     */
    public MarqueeImage(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("image_url")) {
            image_url = jsonObject.getString("image_url");
        } else {
            image_url = "";
        }
        if (jsonObject.has("width")) {
            width = jsonObject.getInt("width");
        } else {
            width = 0;
        }
        if (jsonObject.has("height")) {
            height = jsonObject.getInt("height");
        } else {
            height = 0;
        }
    }

    @Override
    public String toString() {
        return "MarqueeImage{" +
                "image_url='" + image_url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
