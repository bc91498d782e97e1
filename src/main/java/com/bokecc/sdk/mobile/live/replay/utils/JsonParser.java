/*
 * Turns the JSON text of a replay play-info reply into a response. Null input gives code 4000, an
 * empty isValid gives 4002, and isValid "false" gives 4003 with the server's errorMsg. An empty
 * video array, unparsable JSON, or a missing required field gives 4001. Otherwise the play URLs,
 * token and duration are taken from the first video entry.
 */
package com.bokecc.sdk.mobile.live.replay.utils;

import android.text.TextUtils;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.replay.entity.ReplayResultInfo;
import com.bokecc.sdk.mobile.live.response.DWResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static DWResponse parseRePlayInfoResult(String result) {
        if (result == null) {
            ELog.e(JsonParser.class, "get RePlayInfoResult failed , result = null");
            return new DWResponse(4000, "result is null");
        }
        try {
            ELog.v(JsonParser.class, "result:" + result);
            JSONObject object = new JSONObject(result);
            // getString throws when isValid is absent, so a missing key ends at the catch's 4001
            // rather than 4002.
            String validStr = object.getString("isValid");
            if (TextUtils.isEmpty(validStr)) {
                return new DWResponse(4002, "play url is invalid");
            } else if ("false".equals(validStr)) {
                return new DWResponse(4003, "get play url failed, reason:" + object.optString("errorMsg"));
            } else {
                // A missing or non-array video field throws here and also ends in 4001.
                JSONArray videoArray = object.getJSONArray("video");
                if (videoArray == null || videoArray.length() == 0) {
                    return new DWResponse(4001, "parse result result failed , reason : video label is null or length = 0");
                }
                // Only the first video entry is read; optString gives "" for an absent key.
                String playurl = videoArray.getJSONObject(0).optString("playurl");
                String secureplayurl = videoArray.getJSONObject(0).optString("secureplayurl");
                String pcmtoken = "";
                if (videoArray.getJSONObject(0).has("pcmtoken")) {
                    pcmtoken = videoArray.getJSONObject(0).optString("pcmtoken");
                }
                String duration = "";
                if (videoArray.getJSONObject(0).has("duration")) {
                    duration = videoArray.getJSONObject(0).optString("duration");
                }
                ReplayResultInfo resultInfo = new ReplayResultInfo();
                resultInfo.setPlayUrl(playurl);
                resultInfo.setSecurePlayUrl(secureplayurl);
                resultInfo.setPcmToken(pcmtoken);
                resultInfo.setDuration(duration);
                // The result is returned as a DWResponse, which compiles only because
                // ReplayResultInfo is a subtype of it.
                return resultInfo;
            }
        } catch (JSONException e) {
            return new DWResponse(4001, "parse result result failed , reason:result can't parse a json object");
        }
    }
}
