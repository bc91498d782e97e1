package com.bokecc.common.log.base;

/**
 * 日志写操作支持
 */
class LogWriter {

    /**
     * 写日志
     */
    void writeLine(String line) {
        // dispatchRecord calls this only after isOpen has returned true.
        throw null;
    }

    /**
     * 关闭日志缓存区
     */
    void close() {
        throw null;
    }

    /**
     * 判断writer是否打开
     * @return true打开 false关闭
     */
    boolean isOpen() {
        throw null;
    }

}
