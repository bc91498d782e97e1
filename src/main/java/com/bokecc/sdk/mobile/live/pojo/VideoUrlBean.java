/*
 * The url is fixed once constructed, and only the retry flag can change afterwards, through its
 * setter.
 */
package com.bokecc.sdk.mobile.live.pojo;

/**
 * 播放线路地址，带有该线路的重试标志
 */
public class VideoUrlBean {
    private String url;
    private boolean retry;

    public VideoUrlBean(String url, boolean retry) {
        this.url = url;
        this.retry = retry;
    }

    public String getUrl() {
        return url;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
