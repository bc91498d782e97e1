/*
 * Adds no fields and no behaviour; construction, along with its JSONException, is passed entirely
 * to the parent's JSON constructor.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The viewer returned by the replay login. It is parsed the same way as the live viewer.
 */
public class Viewer extends com.bokecc.sdk.mobile.live.pojo.Viewer {

    public Viewer(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
