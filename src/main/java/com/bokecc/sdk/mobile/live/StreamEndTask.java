/*
 * Main-handler step of a stream end: disposes the RTC client if one exists, then tells the
 * listener whether the stream ended normally.
 */
package com.bokecc.sdk.mobile.live;

class StreamEndTask implements Runnable {
    final StreamEndListener listener;
    final boolean endNormal;

    StreamEndTask(StreamEndListener listener, boolean endNormal) {
        this.listener = listener;
        this.endNormal = endNormal;
    }

    @Override
    public void run() {
        //结束视频通话
        if (listener.live.rtcClient != null) {
            listener.live.rtcClient.dispose();
        }

        if (listener.live.dwLiveListener != null) {
            listener.live.dwLiveListener.onStreamEnd(endNormal);
        }
    }
}
