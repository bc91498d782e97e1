/*
 * Holds the state for one play-success report: whether video and audio have started, whether
 * success was already reported, and the start time set by startPlay. getPlaySuccessEt turns that
 * start time into elapsed milliseconds.
 */
package com.bokecc.sdk.mobile.live.util.report;

/**
 * 处理播放成功打点问题
 */

public class PlayStartFlag {

    private boolean videoStart;
    private boolean audioStart;

    private long startPlayTime;

    private boolean reportSuccess;

    public boolean isReportSuccess() {
        return reportSuccess;
    }

    public void setReportSuccess(boolean reportSuccess) {
        this.reportSuccess = reportSuccess;
    }

    public void startPlay() {
        startPlayTime = System.currentTimeMillis();
    }

    public long getStartPlayTime() {
        return startPlayTime;
    }

    public boolean isVideoStart() {
        return videoStart;
    }

    public void setVideoStart(boolean videoStart) {
        this.videoStart = videoStart;
    }

    public boolean isAudioStart() {
        return audioStart;
    }

    public void setAudioStart(boolean audioStart) {
        this.audioStart = audioStart;
    }

    /**
     * Returns 0 until startPlay has run, because startPlayTime keeps its default of 0 until then.
     * For example, startPlay at 1000 and a call at 1350 gives 350.
     */
    public long getPlaySuccessEt() {
        if (startPlayTime > 0 )return  System.currentTimeMillis() - startPlayTime;
        else return  0;
    }
}
