package com.bokecc.common.http.listener;

/**
 * 下载回调
 */
public interface DownloadListener {

    /**
     * 下载过程中的进度
     */
    void uploadProgress(long current, long total);

    /**
     * 下载成功
     */
    void success(Object data);

    /**
     * 下载失败
     */
    void fail(String errorMessage);
}
