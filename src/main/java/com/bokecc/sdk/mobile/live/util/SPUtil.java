/*
 * Keeps one lazily created wrapper around the SDK's private preferences file and writes string
 * values to it; the first getInstance reads the engine's context, so that context fixes the file
 * for the life of the process.
 */
package com.bokecc.sdk.mobile.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bokecc.sdk.mobile.live.DWLiveEngine;

/**
 * SharedPreferences工具，使用DWLiveEngine的context，需在DWLiveEngine.init之后使用
 */
public class SPUtil {
    private static final String SP_NAME = "live_sdk_sp";

    private static SPUtil instance;
    private SharedPreferences sp;

    private SPUtil() {
        sp = DWLiveEngine.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance() {
        if (instance == null) {
            instance = new SPUtil();
        }
        return instance;
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the caller never
        // waits for the disk write.
        sp.edit().putString(key, value).apply();
    }
}
