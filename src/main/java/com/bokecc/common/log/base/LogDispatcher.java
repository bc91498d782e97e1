/*
 * Singleton that sends each log record to the Android console and to a file. init creates the date
 * format, initializes LogEntity, prepares the shared LogWriter, then sets the log directory,
 * console level 5 and file level 4. FwLog then calls dispatchRecord, which checks each record
 * against the level thresholds held by LogEntity; a record passes when its level number is at or
 * below the threshold. With the defaults, every ELog level reaches the console when console mode
 * is nonzero, and levels 1 to 4 reach the file. shutdown closes the writer, which ends file
 * output.
 */
package com.bokecc.common.log.base;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class LogDispatcher {

    private static LogDispatcher instance;
    private static SimpleDateFormat dateFormat;

    /**
     * 日志写入器
     */
    private static LogWriter writer;

    /**
     * 日志等级名称
     */
    private static ArrayList<String> levelNames = new ArrayList<>();

    static {
        levelNames.add("N");
        levelNames.add("E");
        levelNames.add("W");
        levelNames.add("D");
        levelNames.add("I");
        levelNames.add("V");
        levelNames.add("V");
    }


    /**
     * 初始化日志分发器并设置日志目录和默认等级
     */
    static void init(Context ctx, String logRootDir) {
        // Only the first call creates the singleton, but every call resets the path and both
        // levels, overwriting levels set since.
        if(instance == null){
            dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

            LogEntity.init(ctx);
            // 检查writer是否可用
            isWriterReady();
            // 创建单例
            instance = new LogDispatcher();
        }

        LogEntity.getInstance().setLogPath(logRootDir);
        //设置日志控制台打印默认等级为：5
        LogEntity.getInstance().setConsoleLevel(5);
        //设置日志文件打印默认等级为：4
        LogEntity.getInstance().setMonitorLevel(4);
    }

    /**
     * 检查writer是否可用，没有writer时先创建
     * @return true {@link #writer}可用
     */
    private static boolean isWriterReady() {
        // The writer is created on the first check; file output is skipped once it is closed.
        if(writer == null){
            synchronized (LogDispatcher.class) {
                if(writer == null){
                    writer = new LogWriter();
                }
            }
        }
        return writer.isOpen();
    }

    private static void printToConsole(int level, String tag, String msg){

        tag = "[" + tag + "]";

        switch (level){
            case 5:
                Log.v(tag, msg);
                break;
            case 4:
                Log.i(tag, msg);
                break;
            case 3:
                Log.d(tag, msg);
                break;
            case 2:
                Log.w(tag, msg);
                break;
            case 1:
                Log.e(tag, msg);
                break;
        }
    }

    /**
     * 供{@link FwLog}类调用
     * @return {@link #instance}
     */
    static LogDispatcher getInstance(){
        return instance;
    }

    /**
     * 设置控制台打印的日志等级
     * @param level 级别
     */
    void setConsoleLevel(int level){
        LogEntity.getInstance().setConsoleLevel(level);
    }

    /**
     * 设置文件打印的日志等级
     * @param level 级别
     */
    void setMonitorLevel(int level){
        LogEntity.getInstance().setMonitorLevel(level);
    }

    /**
     * 处理具体的日志
     * @param logTrackId 线程id
     * @param timeMills ms时间戳
     * @param level  日志等级
     * @param tag    日志tag
     * @param msg    日志内容
     */
    void dispatchRecord(long logTrackId, long timeMills, int level, String tag, String msg) {
        // For example, an info record (level 4) under the default console level 5 prints when
        // console mode is nonzero.
        if(LogEntity.getInstance().getConsoleMode() != 0 && level <= LogEntity.getInstance().getConsoleLevel()){
            //判断控制台打印模式
            printToConsole(level, tag, msg);
        }

        if(level <=  LogEntity.getInstance().getMonitorLevel() && isWriterReady()){
            //判断文件打印模式
            //执行写日志到文件
            String time = dateFormat.format(new Date(timeMills));

            /** 日志格式 */
            StringBuilder sb = new StringBuilder();
            sb.append(time);
            sb.append(" ");
            sb.append(logTrackId);
            sb.append(" ");
            // The level is used as a list index, so it must be 0 to 6.
            sb.append(levelNames.get(level));
            sb.append(" [");
            sb.append(tag);
            sb.append("] ");
            sb.append(msg);
            String lineStr = sb.toString();
            writer.writeLine(lineStr);
        }
    }

    /**
     * After this, isWriterReady returns false and file writes are skipped, while console output
     * continues.
     */
    void shutdown() {
        writer.close();
    }



}
