/*
 * Gathers the values a replay login needs into one mutable object, and each getter returns exactly
 * what its setter last stored.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

/**
 * 回放登录信息类
 */
public class ReplayLoginInfo {
    /**
     * A plain holder with no checks: every field stays null until its setter is called. liveId and
     * recordId may stay null.
     */
    private String roomId; // 房间id
    private String userId; // 用户Id
    private String liveId; // 直播id
    private String recordId; // 回放id
    private String viewerName; // 用户名称
    private String viewerToken; // 用户校验密钥
    private String groupId; // 分组id

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getViewerName() {
        return viewerName;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public String getViewerToken() {
        return viewerToken;
    }

    public void setViewerToken(String viewerToken) {
        // The token is stored exactly as given, with no trimming or encoding.
        this.viewerToken = viewerToken;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        // A null groupId stays null here, because nothing substitutes an empty string the way the
        // replay message parsers do.
        this.groupId = groupId;
    }
}
