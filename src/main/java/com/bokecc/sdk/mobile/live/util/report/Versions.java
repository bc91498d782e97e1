/*
 * Caches the host app's version code, version name and last update time in static fields. All
 * three are loaded together from PackageManager by whichever getter first finds its field unset.
 */
package com.bokecc.sdk.mobile.live.util.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * app版本信息
 */

public class Versions {
    private static int versionCode;
    private static String versionName;
    private static long lastUpdateTime;

    public static int code(Context context) {
        // Zero, or null for the name, means not loaded yet. If the lookup fails the fields stay
        // unset, so each later call tries again.
        if (versionCode == 0) {
            loadPackageInfo(context);
        }
        return versionCode;
    }

    public static String name(Context context) {
        if (versionName == null) {
            loadPackageInfo(context);
        }
        return versionName;
    }

    public static long lastUpdateTime(Context context) {
        if (lastUpdateTime == 0) {
            loadPackageInfo(context);
        }
        return lastUpdateTime;
    }

    /**
     * A failed package lookup is swallowed, which leaves all three fields as they were.
     */
    private static void loadPackageInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            lastUpdateTime = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
