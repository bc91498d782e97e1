/*
 * Plain holder of the viewer's identity for joining a room: user, room, name, token, custom data
 * and group. It declares no constructor, so every field starts null and is filled only through its
 * setter. Nothing here validates a value or supplies a default.
 */
package com.bokecc.sdk.mobile.live.pojo;

/**
 * 用户身份信息类
 */
public class LoginInfo {
    private String userId; // 用户Id
    private String roomId; // 房间id
    private String viewerName; // 用户名称
    private String viewerToken; // 用户校验密钥
    private String viewerCustomUa; // 自定义信息
    /**
     * Held exactly as given; it is a separate string from viewerCustomUa, and the two are not
     * linked here.
     */
    private String viewerCustomInfo;
    private String groupId; // 分组id

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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
        this.viewerToken = viewerToken;
    }

    public String getViewerCustomUa() {
        return viewerCustomUa;
    }

    public void setViewerCustomUa(String viewerCustomUa) {
        this.viewerCustomUa = viewerCustomUa;
    }

    public String getViewerCustomInfo() {
        return viewerCustomInfo;
    }

    public void setViewerCustomInfo(String viewerCustomInfo) {
        this.viewerCustomInfo = viewerCustomInfo;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
