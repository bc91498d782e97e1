/*
 * Chooses the drawing loader by device memory. A null context, or a totalMem of 0 or above 1 GiB,
 * gets ReplayDrawHandler; a totalMem from 1 byte up to 1073741824 bytes gets ReplayDrawHandler2.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.app.ActivityManager;
import android.content.Context;

import com.bokecc.common.log.base.ELog;

public class ReplayDrawFactory {
    public static final String TAG = "com.bokecc.sdk.mobile.live.replay.data.ReplayDrawFactory";

    public static ReplayDrawInterface getRePlayDrawManager(Context context) {
        if (context == null) {
            return new ReplayDrawHandler();
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);

        long mainMemory = outInfo.totalMem;
        // totalMem is in bytes, so this upper bound is 1 GiB.
        if (mainMemory > 0 && mainMemory <= 1 * 1024 * 1024 * 1024L) {
            ELog.d(TAG, "low heap");
            return new ReplayDrawHandler2();
        } else {
            ELog.d(TAG, "high heap");
            return new ReplayDrawHandler();
        }
    }

}
