/*
 * A package-private singleton holding the log directory and the console and file print levels.
 * init creates the instance once and replaces its Context on each later call. getInstance returns
 * null before init, and setLogPath needs the Context, so init must come first.
 */
package com.bokecc.common.log.base;

import android.content.Context;

import java.io.File;

/**
 * 日志配置：日志目录、控制台与文件的打印等级
 */
class LogEntity {

    private static LogEntity instance;

    private Context context;

    /**
     * 日志目录的完整路径
     */
    private String logPath;

    /**
     * 控制台打印模式，0为关闭
     */
    private int consoleMode = 1;

    /**
     * 控制台打印等级
     */
    private int consoleLevel;

    /**
     * 文件打印等级
     */
    private int monitorLevel;

    static void init(Context ctx) {
        if (instance == null) {
            instance = new LogEntity();
        }
        instance.context = ctx;
    }

    static LogEntity getInstance() {
        return instance;
    }

    /**
     * 设置日志目录，目录位于应用的files目录下
     * @param logPath 日志目录名
     */
    void setLogPath(String logPath) {
        // The path is resolved under the app's files directory; for example "logs" becomes the
        // filesDir path followed by "/logs". The directory itself is not created here.
        this.logPath = new File(context.getFilesDir(), logPath).getAbsolutePath();
    }

    String getLogPath() {
        return logPath;
    }

    void setConsoleLevel(int consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    void setMonitorLevel(int monitorLevel) {
        this.monitorLevel = monitorLevel;
    }

    int getConsoleMode() {
        return consoleMode;
    }

    int getConsoleLevel() {
        return consoleLevel;
    }

    int getMonitorLevel() {
        return monitorLevel;
    }
}
