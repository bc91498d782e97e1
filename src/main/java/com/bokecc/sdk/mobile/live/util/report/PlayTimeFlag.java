/*
 * Adds up stall statistics: bufferStart stamps the start and counts the stall, bufferEnd adds the
 * elapsed time to the total, and release zeroes everything.
 */
package com.bokecc.sdk.mobile.live.util.report;

/**
 * 统计卡顿时长与次数
 */

public class PlayTimeFlag {

    private long bufferTime; // 卡顿时长
    private int bufferCount; // 卡顿次数
    private long startBufferTime;

    public void release() {
        bufferTime = 0;
        bufferCount = 0;
        startBufferTime = 0;
    }

    public void bufferEnd() {
        // An end with no open start adds nothing, so a repeated bufferEnd is harmless. For
        // example, a start at 2000 and an end at 2500 add 500 ms.
        if (startBufferTime > 0) {
            bufferTime += (System.currentTimeMillis() - startBufferTime);
            startBufferTime = 0;
        }
    }

    public void bufferStart() {
        // A second start before an end restarts the timer and drops the open interval, but it is
        // still counted.
        startBufferTime = System.currentTimeMillis();
        bufferCount ++;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public int getBufferCount(){
        return bufferCount;
    }

    public long getStartBufferTime() {
        return startBufferTime;
    }
}
