package com.bokecc.sdk.mobile.live.replay.data;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.Map;

abstract class ReplayBaseHandler {

    /**
     * 网络请求回调实现
     * 请求成功调用onSuccess，失败则调用onFailure
     */
    interface ResponseCallback {
        void onSuccess(String json);

        void onFailure(String url);
    }

    /**
     * This is a blocking call with a 3000 ms timeout. Exactly one callback runs on the calling
     * thread. On failure the callback gets the full URL, query included, so it can be retried.
     */
    void requestWithParams(ResponseCallback callback, String url, Map<String, String> params) {
        String query = HttpUtil.createQueryString(params);
        String targetUrl = url + "?" + query;
        ELog.i("ReplayBaseHandler", "[-->start<--] request data:" + targetUrl);

        String json = DWHttpRequest.retrieve(targetUrl, 3000);
        ELog.i("ReplayBaseHandler", "[-->end<--] request data:" + targetUrl);
        if (json == null) {
            callback.onFailure(targetUrl);
        } else {

            callback.onSuccess(json);
        }
    }

    /**
     * The URL is used as given. Failure reports that full URL.
     */
    void request(ResponseCallback callback, String url) {
        ELog.i("ReplayBaseHandler", "[-->start<--] request data:" + url);
        String json = DWHttpRequest.retrieve(url, 3000);
        ELog.i("ReplayBaseHandler", "[-->end<--] request data");
        if (json == null) {
            callback.onFailure(url);
        } else {

            callback.onSuccess(json);
        }
    }
}
