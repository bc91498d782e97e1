/*
 * Mutable holder for one span of replay drawing data: int start and end times, a write flag, a
 * file name, an int id and a long dpTime, each with a getter and setter, plus a toString that
 * prints all six fields for logging.
 */
package com.bokecc.sdk.mobile.live.replay.data;

public class DrawTimeBean {

    private int startTime;

    private int endTime;

    private boolean write;

    private String fileName;

    private int id;

    private long dpTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDpTime() {
        return dpTime;
    }

    public void setDpTime(long dpTime) {
        this.dpTime = dpTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The write field is printed under the label isWrite, which matches its getter name rather
        // than the field name.
        return "DrawTimeBean{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", isWrite=" + write +
                ", fileName='" + fileName + '\'' +
                ", id=" + id +
                ", dpTime=" + dpTime +
                '}';
    }
}
