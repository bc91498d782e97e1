/*
 * Holds one point of a marquee segment as x, y and alpha doubles read from JSON. Each key is
 * optional and falls back to 0, so an empty object gives position (0, 0) with alpha 0.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarqueeActionBean implements Serializable {
    private double xpos;
    private double ypos;
    private double alpha;

    public MarqueeActionBean(JSONObject jsonObject) throws JSONException {
        // getDouble also accepts integers, so the default marquee's "ypos":0 and "xpos":1 come
        // back as 0.0 and 1.0.
        if (jsonObject.has("xpos")) {
            xpos = jsonObject.getDouble("xpos");
        } else {
            xpos = 0;
        }
        if (jsonObject.has("ypos")) {
            ypos = jsonObject.getDouble("ypos");
        } else {
            ypos = 0;
        }
        if (jsonObject.has("alpha")) {
            alpha = jsonObject.getDouble("alpha");
        } else {
            alpha = 0;
        }
    }

    public double getXpos() {
        return xpos;
    }

    public void setXpos(double xpos) {
        this.xpos = xpos;
    }

    public double getYpos() {
        return ypos;
    }

    public void setYpos(double ypos) {
        this.ypos = ypos;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        return "MarqueeActionBean{" +
                "xpos=" + xpos +
                ", ypos=" + ypos +
                ", alpha=" + alpha +
                '}';
    }
}
