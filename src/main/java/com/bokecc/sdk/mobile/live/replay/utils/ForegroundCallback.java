/*
 * A single process-wide instance counts the activities that have started but not yet stopped, and
 * the app is in the foreground while that count is above zero.
 */
package com.bokecc.sdk.mobile.live.replay.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 前后台状态回调，记录应用是否在前台
 */
public class ForegroundCallback implements Application.ActivityLifecycleCallbacks {
    private static ForegroundCallback instance;

    // 已启动（可见）的Activity数量
    private int startedCount;
    private boolean foreground;

    /**
     * Only the first call registers anything, so later calls, even with a different Application,
     * do nothing.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallback();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Any start means the app is visible, however many activities are already counted.
        foreground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // For example, starting A gives 1 and starting B gives 2; stopping A leaves 1, so
        // foreground stays true, and stopping B gives 0 and false. Android starts the next
        // activity before it stops the previous one, so moving between screens never drops the
        // count to 0.
        startedCount--;
        foreground = startedCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
