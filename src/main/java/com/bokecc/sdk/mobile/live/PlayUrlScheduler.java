/*
 * Runs on the main handler one second after a publish-stream event and only hands a PlayUrlTask to
 * the thread pool, which keeps the network request off the main thread.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;

class PlayUrlScheduler implements Runnable {
    final PublishStreamListener publishStreamListener;

    PlayUrlScheduler(PublishStreamListener publishStreamListener) {
        this.publishStreamListener = publishStreamListener;
    }

    @Override
    public void run() {
        ThreadPoolManager.getInstance().execute(new PlayUrlTask(this));
    }
}
