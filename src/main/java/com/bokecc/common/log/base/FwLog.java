package com.bokecc.common.log.base;

import android.content.Context;
import android.util.Log;

public class FwLog {

    private static LogDispatcher dispatcher;

    /**
     * 初始化方法
     * @param ctx 上下文
     * @param logRootDir 日志目录
     */
    public static void init(Context ctx, String logRootDir){
        // Init can be called again. The singleton is built once, but the path and default levels
        // are reset on every call.
        LogDispatcher.init(ctx, logRootDir);

        dispatcher = LogDispatcher.getInstance();
    }

    /**
     * 设置控制台打印的日志级别
     * @param level 级别
     */
    public static void setConsoleLogLevel(int level) {
        // Before init these setters do nothing, and the value is not kept for later.
        if(dispatcher != null){
            dispatcher.setConsoleLevel(level);
        }
    }

    /**
     * 设置文件日志打印等级
     * @param level 级别
     */
    public static void setMonitorLevel(int level) {
        if(dispatcher != null){
            dispatcher.setMonitorLevel(level);
        }
    }

    /**
     * 打印日志，附带当前线程id和时间戳
     * @param level 日志信息级别
     * @param tag 日志tag
     * @param msg 日志信息
     */
    static void dispatchLog(int level, String tag, String msg){
        // Thread id and time are captured here on the caller's thread.
        dispatchRecord(Thread.currentThread().getId(), System.currentTimeMillis(),
                        level, tag, msg);
    }

    private static void dispatchRecord(long logTrackId, long timeMills, int level, String tag, String msg) {

        // Records logged before init are dropped.
        if(dispatcher != null){
            dispatcher.dispatchRecord(logTrackId, timeMills, level, tag, msg);
        }
    }

    /**
     * stack trace转为字符串
     * @param t 一般是异常
     * @return 字符串，该异常详细信息
     */
    static String stackTraceToString(Throwable t) {
        // A trace such as "X", newline, "at Y" becomes "X\nat Y" with a literal backslash-n.
        String string = Log.getStackTraceString(t);
        //使一个异常信息在一行打印出来
        return string.replaceAll("\n", "\\\\n");
    }

    /**
     * 反初始化方法
     */
    public static void deinit() {
        // Before init this returns without doing anything.
        if(dispatcher == null){
            return;
        }

        dispatcher.shutdown();
    }

}
