package com.bokecc.common.http.listener;

import org.json.JSONObject;

/**
 * 请求回调
 */
public interface RequestListener {

    /**
     * 解析返回的数据
     */
    Object onParserBody(JSONObject result) throws Exception;

    /**
     * 处理返回码
     * @return true已自行处理，不再回调成功或失败
     */
    boolean onHandleCode(int code, String message, Object result);

    /**
     * 请求成功
     */
    void onRequestSuccess(Object result);

    /**
     * 请求失败
     */
    void onRequestFailed(int code, String message);

    /**
     * 请求取消
     */
    void onRequestCancel();
}
