/*
 * Reports whether the app holds storage read or write permission, checking at runtime only on API
 * 23 and later.
 */
package com.bokecc.sdk.mobile.live.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
    private static String requiredPermissions[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true as soon as either listed permission is granted, not only when both are.
     */
    public static boolean permitPermissions(Context context) {
        for (String permis : requiredPermissions) {
            if (permitPermission(context, permis)) {
                return true;
            }
        }
        return false;
    }

    public static boolean permitPermission(Context context, String permissionName) {
        if (context == null)
            return false;
        // Below API 23 permissions are granted at install time, so true is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
