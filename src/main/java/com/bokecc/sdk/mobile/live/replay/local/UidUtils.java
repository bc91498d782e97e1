/*
 * Builds string IDs from the current year, the millisecond clock minus its first two digits, and a
 * counter that wraps from 999 back to 100, so the suffix always has three digits.
 */
package com.bokecc.sdk.mobile.live.replay.local;

import java.text.SimpleDateFormat;

/**
 * 自定义唯一ID
 */
public class UidUtils {

    private static volatile int sequence = 100;


    public static String getUid() {
        sequence++;
        long ts = System.currentTimeMillis();
        String year = new SimpleDateFormat("yyyy").format(ts);
        String timestamp = ts+"";
        if(sequence > 999){
            sequence = 100;
        }
        return year + timestamp.substring(2) + sequence;
    }
}
