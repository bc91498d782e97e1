package com.bokecc.sdk.mobile.live;

/**
 * x5内核初始化完成的回调，在x5初始化线程中调用
 */
public interface InitCallback {
    /**
     * @param result x5内核是否加载成功
     */
    void onInitFinished(boolean result);
}
