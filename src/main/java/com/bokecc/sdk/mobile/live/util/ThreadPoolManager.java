/*
 * Holds one lazily built executor that every caller shares through the singleton. execute builds
 * the executor on first use, and cancel and destroy act on whatever executor exists at the time.
 * All three lock on the manager, so none of them sees an executor that is half built or has just
 * been cleared.
 */
package com.bokecc.sdk.mobile.live.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理，直播和回放共用。destroy后再次execute会新建线程池
 */
public class ThreadPoolManager {

    // 至少两个线程，播放地址请求和socket任务需要同时执行
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors() * 2 + 1);
    /**
     * Idle threads, core threads included, end after this many seconds without work.
     */
    private static final long KEEP_ALIVE_SECONDS = 60;

    private static ThreadPoolManager instance;
    private ThreadPoolExecutor executor;

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * 执行任务。使用execute而不是submit，排队中的任务可以通过cancel移除
     */
    public synchronized void execute(Runnable runnable) {
        if (executor == null) {
            // Core and max sizes are equal and the queue is unbounded, so extra tasks wait in the
            // queue instead of being rejected, and the thread count never exceeds POOL_SIZE; for
            // example, 4 processors give 4*2+1 = 9 threads.
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Without this, core threads would never time out and the pool would keep POOL_SIZE
            // threads alive after the work ends.
            executor.allowCoreThreadTimeOut(true);
        }
        executor.execute(runnable);
    }

    /**
     * 移除还在排队的任务；正在执行的任务（包括任务自身调用）不受影响
     */
    public synchronized void cancel(Runnable runnable) {
        if (executor != null) {
            executor.remove(runnable);
        }
    }

    /**
     * 关闭线程池，丢弃排队中的任务并中断正在执行的任务
     */
    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            // Clearing the field makes the next execute build a fresh pool; handing tasks to the
            // shut-down one would throw RejectedExecutionException.
            executor = null;
        }
    }
}
