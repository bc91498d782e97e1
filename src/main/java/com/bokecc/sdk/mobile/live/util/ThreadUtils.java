/*
 * Throws IllegalStateException when code runs on the wrong thread: either the main looper's
 * thread, or the thread that created a ThreadChecker.
 */
package com.bokecc.sdk.mobile.live.util;

import android.os.Looper;

/**
 * 线程检查工具
 */
public class ThreadUtils {

    /**
     * 检查调用是否都在创建它的线程上
     */
    public static class ThreadChecker {
        /**
         * Captured once, when the checker is constructed, so the checker binds to the thread that
         * creates it and not to the one that first checks.
         */
        private Thread thread = Thread.currentThread();

        public void checkIsOnValidThread() {
            if (Thread.currentThread() != thread) {
                throw new IllegalStateException("Wrong thread");
            }
        }
    }

    /**
     * 不在主线程时抛出IllegalStateException
     */
    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
