/*
 * Its one method takes no arguments, so no failure cause reaches the listener.
 */
package com.bokecc.sdk.mobile.live;

/**
 * 跑马灯图片加载失败的回调，在UI线程中调用
 */
public interface OnMarqueeImgFailListener {
    void onLoadMarqueeImgFail();
}
