/*
 * Main-handler step after a failed reconnect: restarts the socket task with true, but only when
 * the network is available, and otherwise does nothing.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.util.NetworkUtils;

class ReconnectTask implements Runnable {
    final ReconnectFailedListener listener;

    ReconnectTask(ReconnectFailedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // 网络可用时尝试重新连接
        boolean isNetwork = NetworkUtils.isNetworkAvailable(listener.live.context);
        if (isNetwork) {
            listener.live.startSocketTask(true);
        }
    }
}
