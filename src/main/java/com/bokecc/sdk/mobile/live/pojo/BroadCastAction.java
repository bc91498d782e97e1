/*
 * Reads a broadcast action code and its id from JSON; both keys are required.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastAction {
    private int action;
    private String id;

    public BroadCastAction(JSONObject jsonObject) throws JSONException {
        // The value is turned into text before parsing, so both 3 and "3" yield 3; a non-numeric
        // value throws NumberFormatException rather than JSONException.
        action = Integer.parseInt(String.valueOf(jsonObject.get("action")));
        id = jsonObject.getString("id");
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
