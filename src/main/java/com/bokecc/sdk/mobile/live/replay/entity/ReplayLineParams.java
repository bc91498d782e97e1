/*
 * Holds the number of one replay line; ReplayUrlInfo creates one per parsed URL, numbering it by
 * its list's size when added.
 */
package com.bokecc.sdk.mobile.live.replay.entity;

public class ReplayLineParams {

    private int lineNum = 0;

    public ReplayLineParams() {
        super();
    }

    public ReplayLineParams(int lineNum) {
        super();
        this.lineNum = lineNum;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

}
