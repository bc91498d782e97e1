/*
 * Process-wide holder of the app id, SDK version and base info; log builds a CCEventReportRequest
 * from these plus the event map. init should run before log, otherwise appId and sdkVersion are
 * passed as null.
 */
package com.bokecc.common.log;

import com.bokecc.common.log.request.CCEventReportRequest;

import java.util.HashMap;

/**
 * 日志统计上报管理，每条事件通过{@link CCEventReportRequest}上报
 */
public class CCLogManager {

    private static CCLogManager instance;

    /**
     * 业务ID，如"2001"
     */
    private String appId;

    private String sdkVersion;

    /**
     * 每条事件都带上的基础信息
     */
    private HashMap<String, Object> baseInfo = new HashMap<>();

    private CCLogManager() {

    }

    public static CCLogManager getInstance() {
        if (instance == null) {
            instance = new CCLogManager();
        }
        return instance;
    }

    public void init(String appId, String sdkVersion) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
    }

    public void setBaseInfo(HashMap<String, Object> baseInfo) {
        // Replaces the map by reference; until this is called it is an empty map.
        this.baseInfo = baseInfo;
    }

    /**
     * 上报一条事件
     * @param info 事件信息
     */
    public void log(HashMap<String, Object> info) {
        // Each call constructs a new request and keeps no reference to it.
        new CCEventReportRequest(appId, sdkVersion, baseInfo, info);
    }
}
