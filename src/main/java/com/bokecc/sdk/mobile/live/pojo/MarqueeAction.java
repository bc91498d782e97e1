/*
 * One motion segment of a marquee: a duration plus start and end states. Every key is optional; an
 * absent duration gives 0, and an absent start or end gives null, so callers must check both
 * before use.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarqueeAction implements Serializable {
    private int duration;
    private MarqueeActionBean start;
    private MarqueeActionBean end;

    public MarqueeAction(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("duration")) {
            duration = jsonObject.getInt("duration");
        } else {
            duration = 0;
        }
        // start and end are parsed by MarqueeActionBean, so in the default marquee the first
        // segment runs from (0.3, 0) to (0, 0.4) with alpha 0.5 at both ends.
        if (jsonObject.has("start")) {
            start = new MarqueeActionBean(jsonObject.getJSONObject("start"));
        } else {
            start = null;
        }
        if (jsonObject.has("end")) {
            end = new MarqueeActionBean(jsonObject.getJSONObject("end"));
        } else {
            end = null;
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public MarqueeActionBean getStart() {
        return start;
    }

    public void setStart(MarqueeActionBean start) {
        this.start = start;
    }

    public MarqueeActionBean getEnd() {
        return end;
    }

    public void setEnd(MarqueeActionBean end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "MarqueeAction{" +
                "duration=" + duration +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
