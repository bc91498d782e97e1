/*
 * Holds the fixed HTTPS endpoint strings that the SDK's live and replay code requests. They cover
 * room login, document pages and history info, RTMP and FLV play requests, and played time. They
 * also cover questionnaire info, submission and statistics, and the login, play and heartbeat
 * report services. Each value is a compile-time constant, so it is inlined into the classes that
 * read it.
 */
package com.bokecc.sdk.mobile.live.util;

/**
 * Declared final with only static fields, so it serves purely as a namespace. PLAYED_TIME_HOST
 * already ends in "?roomid=" and PIXIU_REPORT_HOST in "?", so text appended to them starts with
 * the value or the parameters. The REPORT_ URLs carry no "?", and ReportHelper adds it itself.
 */
public final class ApiConstant {
    
    /**
     * 登录服务器
     */
    public final static String LOGIN_HOST = "https://room.service.example/api/room/login";
    /**
     * rtmp拉流播放请求服务器
     */
    public final static String PLAY_RTMP_REQUEST_HOST = "https://stream.service.example/api/rtmp/play";
    /**
     * flv拉流播放请求服务器
     */
    public final static String PLAY_FLV_REQUEST_HOST = "https://stream.service.example/api/flv/play";
    /**
     * 历史信息服务器
     */
    public final static String HISTORY_INFO_HOST = "https://room.service.example/api/view/info";

    /**
     * 直播已播放时长
     */
    public final static String PLAYED_TIME_HOST = "https://stream.service.example/api/live/time?roomid=";

    /**
     * 直播上报
     */
    public final static String PIXIU_REPORT_HOST = "https://stats.service.example/servlet/report?";
    
    /**
     * 问卷信息
     */
    public final static String QUESTIONNAIRE_INFO = "https://survey.service.example/api/questionnaire/info";

    /**
     * 提交问卷
     */
    public final static String QUESTIONNAIRE_SUBMIT = "https://survey.service.example/api/questionnaire/submit";

    /**
     * 统计数据
     */
    public final static String QUESTIONNAIRE_PUBLISH_STATIS = "https://survey.service.example/api/questionnaire/statis/info";

    /**
     * 文档分页请求服务器
     */
    public final static String DOC_HOST = "https://room.service.example/api/room/docs";

    /**
     * 直播服务登录上报
     */
    public final static String REPORT_LIVE_LOGIN = "https://metrics.service.example/report/live/login";

    /**
     * 直播上报服务
     */
    public final static String REPORT_LIVE_PLAY = "https://metrics.service.example/report/live/play";

    /**
     * 直播上报服务心跳包
     */
    public final static String REPORT_LIVE_HEARTBEAT = "https://metrics.service.example/report/live/heartbeat";

    /**
     * 直播回放服务登录上报服务
     */
    public final static String REPORT_REPLAY_LOGIN = "https://metrics.service.example/report/replay/login";

    /**
     * 直播回放上报服务
     */
    public final static String REPORT_REPLAY_PLAY = "https://metrics.service.example/report/replay/play";

    /**
     * 直播回放上报服务心跳包
     */
    public final static String REPORT_REPLAY_HEARTBEAT = "https://metrics.service.example/report/replay/heartbeat";
}
