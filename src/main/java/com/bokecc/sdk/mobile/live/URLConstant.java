package com.bokecc.sdk.mobile.live;

/**
 * 请求地址常量。除BASE_DP_URL外都不带查询参数，调用方拼接"?"和参数
 */
public final class URLConstant {

    /**
     * 文档播放页面，以文档显示模式参数的"="结尾，调用方拼接显示模式和"&t=..."
     */
    public final static String BASE_DP_URL = "https://dp.doc-service.example/static/dp/index.html?displayMode=";

    /**
     * 查询签到状态
     */
    public final static String PUNCH_URL = "https://punch.service.example/api/punch/info";

    /**
     * 提交签到
     */
    public final static String PUNCH_COMMIT_URL = "https://punch.service.example/api/punch/commit";

    /**
     * 回放登录
     */
    public final static String URL_LOGIN = "https://view.live-replay.example/api/callback/login";

    /**
     * 回放播放地址
     */
    public final static String URL_GET_REPLAY_INFO = "https://vod.service.example/api/vod/v2/play/info";
}
