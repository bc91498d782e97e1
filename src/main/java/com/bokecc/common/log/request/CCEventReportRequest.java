/*
 * Builds one event-report body from device fields, the app ID and the SDK version, then the
 * caller's maps, and posts it from inside the constructor with the request itself as listener. The
 * endpoint path is picked by app ID. Its callbacks return the parsed object and otherwise ignore
 * the outcome.
 */
package com.bokecc.common.log.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.common.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * des:日志统计上报请求
 */
public class CCEventReportRequest extends CCLogBaseRequest implements RequestListener {

    public CCEventReportRequest(String appID, String sdkVersion, HashMap<String, Object> baseParams, HashMap<String, Object> infoParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("platform", "android-sdk");
        params.put("rid", System.currentTimeMillis());
        params.put("uuid", Tools.getAndroidID());
        params.put("ua", "systemVersion:" + Tools.getSystemVersion() + ",phoneModel:" + Tools.getPhoneModel());
        params.put("system", Tools.getSystemVersion());
        params.put("cip", Tools.getLocalIpAddress());
        params.put("business", appID);
        params.put("appVer", sdkVersion);
        params.put("ver", sdkVersion);
        // Later puts win, so infoParams override baseParams, which override the defaults above;
        // neither map may be null.
        params.putAll(baseParams);
        params.putAll(infoParams);
        String path = "/event/v1/client";
        // appID must be non-null; for example "2001" gives "/event/live/v1/client", while any
        // unlisted ID keeps the default path.
        if (appID.equals("1001")) {
            path = "/event/vod/v1/client";
        } else if (appID.equals("2001")) {
            path = "/event/live/v1/client";
        } else if (appID.equals("3001")) {
            path = "/event/v1/client";
        }
        onPost("https://logger.example" + path, params, this);
    }

    @Override
    public Object onParserBody(JSONObject result) throws Exception {
        return result;
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        // Returning false lets the base class go on to the empty success or failure callbacks
        // below.
        return false;
    }

    @Override
    public void onRequestSuccess(Object result) {

    }

    @Override
    public void onRequestFailed(int code, String message) {

    }

    @Override
    public void onRequestCancel() {

    }
}
