/*
 * Receives replay-info results: onResultOk for code 2000 and onError for everything else.
 */
package com.bokecc.sdk.mobile.live.replay.net;

import com.bokecc.sdk.mobile.live.response.DWResponse;

/**
 * 自定义回调
 */
public interface UrlCallback<T extends DWResponse> {
    void onResultOk(T response);

    void onError(DWResponse response);
}
