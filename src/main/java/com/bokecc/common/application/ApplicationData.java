/*
 * Keeps one process-wide Application, set by init, so that utilities such as Tools and BaseRequest
 * can reach system services. getApplication returns null until init runs.
 */
package com.bokecc.common.application;

import android.app.Application;

/**
 * 保存应用的Application，供工具类读取设备信息
 */
public class ApplicationData {

    private static ApplicationData instance;

    private Application application;

    private ApplicationData() {

    }

    public static ApplicationData getInstance() {
        if (instance == null) {
            instance = new ApplicationData();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
