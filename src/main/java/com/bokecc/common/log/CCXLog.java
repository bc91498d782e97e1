/*
 * Creates the CCLogConfig.logPath directory, with any missing parents, when absent; onTerminate
 * does nothing.
 */
package com.bokecc.common.log;

import java.io.File;

public class CCXLog {
    public static void initXLog() {
        File logDir = new File(CCLogConfig.logPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    public static void onTerminate() {

    }
}
