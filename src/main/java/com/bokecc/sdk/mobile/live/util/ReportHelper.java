/*
 * Sends login, play and heartbeat reports for live and replay sessions. Each method turns a
 * parameter map into a query string, appends it to the matching ApiConstant report URL, and hands
 * the result to DWHttpRequest.retrieve with 5 * 1000 as its second argument. The six methods
 * differ only in the URL they use.
 */
package com.bokecc.sdk.mobile.live.util;

import com.bokecc.sdk.mobile.live.DWHttpRequest;

import java.util.Map;

public class ReportHelper {

    /**
     * Adds terminal=1 and ua=20 to the caller's own map, replacing any values already under those
     * keys, before building the query; a null map sends nothing.
     */
    public static void sendLiveLoginReport(Map<String, String> params) {
        if (params != null) {
            params.put("terminal", "1");
            params.put("ua", "20");
            // REPORT_LIVE_LOGIN has no "?", so one is inserted before the query string.
            DWHttpRequest.retrieve(ApiConstant.REPORT_LIVE_LOGIN + "?" + HttpUtil.createQueryString(params),
                    5 * 1000);
        }
    }

    public static void sendLivePlayReport(Map<String, String> params) {
        if (params != null) {
            params.put("terminal", "1");
            params.put("ua", "20");
            DWHttpRequest.retrieve(ApiConstant.REPORT_LIVE_PLAY + "?" + HttpUtil.createQueryString(params),
                    5 * 1000);
        }
    }

    public static void sendLivePlayHeartBeat(Map<String, String> params) {
        if (params != null) {
            params.put("terminal", "1");
            params.put("ua", "20");
            DWHttpRequest.retrieve(ApiConstant.REPORT_LIVE_HEARTBEAT + "?" + HttpUtil.createQueryString(params),
                    5 * 1000);
        }
    }
    public static void sendReplayLoginReport(Map<String, String> params) {
        if (params != null) {
            params.put("terminal", "1");
            params.put("ua", "20");
            DWHttpRequest.retrieve(ApiConstant.REPORT_REPLAY_LOGIN + "?" + HttpUtil.createQueryString(params),
                    5 * 1000);
        }
    }

    public static void sendReplayPlayReport(Map<String, String> params) {
        if (params != null) {
            params.put("terminal", "1");
            params.put("ua", "20");
            DWHttpRequest.retrieve(ApiConstant.REPORT_REPLAY_PLAY + "?" + HttpUtil.createQueryString(params),
                    5 * 1000);
        }
    }

    public static void sendReplayPlayHeartBeat(Map<String, String> params) {
        if (params != null) {
            params.put("terminal", "1");
            params.put("ua", "20");
            // As in the other methods, a replay heartbeat with a null map is skipped without any
            // request.
            DWHttpRequest.retrieve(ApiConstant.REPORT_REPLAY_HEARTBEAT + "?" + HttpUtil.createQueryString(params),
                    5 * 1000);
        }
    }
}
