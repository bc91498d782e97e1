package com.bokecc.common.log;

/**
 * 日志配置
 */
public class CCLogConfig {

    /**
     * 日志目录，调用{@link CCXLog#initXLog()}前设置
     */
    public static String logPath;
}
