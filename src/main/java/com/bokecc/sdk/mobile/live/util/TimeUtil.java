/*
 * Formats the current wall-clock time as a 24-hour HH:mm:ss string in the default locale.
 */
package com.bokecc.sdk.mobile.live.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 当前时间，格式为"HH:mm:ss"，例如"09:05:30"
     */
    public static String getCurrentTime() {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return format.format(new Date());
    }
}
