/*
 * Abstract base that holds one list of line strings, stored by reference and null until setLines
 * is called.
 */
package com.bokecc.sdk.mobile.live.replay.config;

import java.util.List;

/**
 * 播放线路配置基类
 **/
public abstract class PlayConfig {
    private List<String> lines;

    /**
     * 设置线路
     * @param lines
     */
    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public List<String> getLines() {
        return lines;
    }
}
