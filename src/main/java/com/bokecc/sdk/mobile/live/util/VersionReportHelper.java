/*
 * Adds the SDK version and minor number to a login parameter map under 'sdkversion' and
 * 'sdkminor'; existing values under those keys are overwritten, and the map must accept put.
 */
package com.bokecc.sdk.mobile.live.util;

import com.bokecc.sdk.mobile.live.DWLiveEngine;

import java.util.Map;

/**
 * 在登录请求参数中加入SDK版本号
 */
public class VersionReportHelper {

    /**
     * 直播登录参数
     */
    public static void appendLiveVersionInfo(Map<String, String> params) {
        params.put("sdkversion", DWLiveEngine.VERSION);
        params.put("sdkminor", DWLiveEngine.MINOR);
    }

    /**
     * 回放登录参数
     */
    public static void appendReplayVersionInfo(Map<String, String> params) {
        params.put("sdkversion", DWLiveEngine.VERSION);
        params.put("sdkminor", DWLiveEngine.MINOR);
    }
}
