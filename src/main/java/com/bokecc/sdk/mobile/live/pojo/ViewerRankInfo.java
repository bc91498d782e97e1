/*
 * Holds one viewer's ranking entry: id, name and an int cost time, stored as given by the
 * constructor with no checks and changeable through the setters. Nothing here sorts or compares
 * entries.
 */
package com.bokecc.sdk.mobile.live.pojo;

/**
 * <p>
 *     观众排名类
 * </p>
 */
public class ViewerRankInfo {

    private String viewerId; // 观众Id字段

    private String viewerName; // 观众名称字段

    private int costTime; // 时长字段

    /**
     * Values are stored exactly as passed, so a null id or a negative time is kept.
     */
    public ViewerRankInfo(String viewerId, String viewerName, int costTime) {
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        this.costTime = costTime;
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public String getViewerName() {
        return viewerName;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }
}
