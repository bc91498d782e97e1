/*
 * Appends log lines as UTF-8 to log.txt in the directory LogEntity currently reports, flushing
 * after each line. writeLine and close are synchronized on the instance, so lines from different
 * threads never interleave. Once close has run, the writer stays closed and writeLine returns at
 * once.
 */
package com.bokecc.common.log.base;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 日志写操作支持
 */
class LogWriter {

    /**
     * 日志文件名，文件位于{@link LogEntity#getLogPath()}目录下
     */
    private static final String LOG_FILE_NAME = "log.txt";

    private Writer out;

    /**
     * 当前打开的文件所在目录
     */
    private String outPath;

    private boolean closed;

    /**
     * 写日志
     */
    synchronized void writeLine(String line) {
        if (closed) {
            return;
        }
        try {
            // The file is opened on the first line, and again when init has set another directory.
            String logPath = LogEntity.getInstance().getLogPath();
            // The old writer is closed before the new file opens, so only one handle stays open;
            // getLogPath must not return null here.
            if (out == null || !logPath.equals(outPath)) {
                if (out != null) {
                    out.close();
                }
                File dir = new File(logPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Append mode keeps the lines already in the file.
                out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(new File(dir, LOG_FILE_NAME), true), "UTF-8"));
                outPath = logPath;
            }
            out.write(line);
            out.write("\n");
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭日志缓存区
     */
    synchronized void close() {
        closed = true;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    /**
     * 判断writer是否打开
     * @return true打开 false关闭
     */
    boolean isOpen() {
        return !closed;
    }

}
