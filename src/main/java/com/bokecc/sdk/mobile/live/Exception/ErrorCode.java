package com.bokecc.sdk.mobile.live.Exception;

/**
 * 错误码，随DWLiveException一起抛出
 */
public enum ErrorCode {
    /**
     * 登录失败
     */
    LOGIN_FAILED,
    /**
     * 连接服务失败（历史数据、socket或未登录）
     */
    CONNECT_SERVICE_FAILED,
    /**
     * 获取播放地址失败
     */
    GET_PLAY_URL_FAILED,
    /**
     * 播放地址不可用，切换线路失败
     */
    PLAY_URL_FAILED,
    /**
     * 获取历史数据失败
     */
    GET_HISTORY_FAILED,
    /**
     * 文档加载失败
     */
    DOC_LOAD_FAILED,
    /**
     * 获取文档翻页信息失败
     */
    DOC_PAGE_INFO_FAILED,
    /**
     * 获取聊天数据失败
     */
    GET_CHAT_FAILED,
    /**
     * 获取问答数据失败
     */
    GET_QUESTIONNAIRE_FAILED,
    /**
     * 获取直播已播放时长失败
     */
    GET_HA_BEEN_PLAY_TIME_FAILED,
    /**
     * 网络错误
     */
    NETWORK_ERROR,
    /**
     * 数据处理失败
     */
    PROCESS_FAIL
}
