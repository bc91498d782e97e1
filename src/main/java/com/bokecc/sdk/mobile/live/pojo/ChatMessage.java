/*
 * Holds one chat line, filled by one of three parsers for different JSON shapes: the constructor
 * for live messages, setPrivateAnswer for private replies, and setHistoryChat for history records.
 * Each maps its own key names onto the same fields, and they differ in which keys are required and
 * which fields get defaults. privIndex is never read from JSON; it is set separately through
 * setPrivIndex.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息类
 */
public class ChatMessage {
    private String userId;
    private String userName;
    private String message;
    private String time;
    private String avatar;
    private String userRole;
    /**
     * Numeric role from the "role" key, kept apart from the string userRole; it is left at 0 when
     * the key is absent.
     */
    private int classRole;
    /**
     * Supplied by the caller rather than read from JSON.
     */
    private boolean publicFlag;
    private String userCustomMark; // 聊天内容的自定义备注
    private String chatId;
    private String groupId;
    private String status; // 禁言状态，默认 "0"
    private int privIndex; // 私聊回复消息Index标志位

    public ChatMessage() {
    }

    /**
     * Requires userid, username, msg and time, and throws JSONException if one is missing.
     * Optional keys fall back to defaults: chatId, groupId and userCustomMark become "", status
     * becomes "0" and classRole 0, while avatar and userRole stay null.
     */
    public ChatMessage(JSONObject jsonObject, boolean publicFlag) throws JSONException {
        userId = jsonObject.getString("userid");
        userName = jsonObject.getString("username");
        message = jsonObject.getString("msg");
        time = jsonObject.getString("time");
        this.publicFlag = publicFlag;
        if (jsonObject.has("chatId")) {
            chatId = jsonObject.getString("chatId");
        } else {
            chatId = "";
        }
        if (jsonObject.has("useravatar")) {
            avatar = jsonObject.getString("useravatar");
        }
        if (jsonObject.has("userrole")) {
            userRole = jsonObject.getString("userrole");
        }
        if (jsonObject.has("role")) {
            classRole = jsonObject.getInt("role");
        }
        if (jsonObject.has("groupId")) {
            groupId = jsonObject.getString("groupId");
        } else {
            groupId = "";
        }
        // Assigned before the check so the field is "" rather than null when the key is absent.
        userCustomMark = "";
        if (jsonObject.has("usercustommark")) {
            userCustomMark = jsonObject.getString("usercustommark");
        }

        // 禁言状态
        if (jsonObject.has("status")) {
            status = jsonObject.getString("status");
        } else {
            status = "0";
        }
    }

    /**
     * 设置私聊回复标志位
     *
     * @param privIndex
     */
    public void setPrivIndex(int privIndex) {
        this.privIndex = privIndex;
    }

    public int getPrivIndex() {
        return this.privIndex;
    }

    public int getClassRole() {
        return classRole;
    }

    public void setClassRole(int classRole) {
        this.classRole = classRole;
    }

    public String getUserCustomMark() {
        return userCustomMark;
    }

    public void setUserCustomMark(String userCustomMark) {
        this.userCustomMark = userCustomMark;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Reads the sender from the from-prefixed keys. chatId, userCustomMark and status are not
     * touched, so they keep their prior values, which are null on an instance made with the
     * no-argument constructor. An absent fromuserrole or role likewise leaves the old value in
     * place.
     */
    public void setPrivateAnswer(JSONObject jsonObject, boolean publicFlag) throws JSONException {
        userId = jsonObject.getString("fromuserid");
        userName = jsonObject.getString("fromusername");
        message = jsonObject.getString("msg");
        time = jsonObject.getString("time");
        this.publicFlag = publicFlag;
        if (jsonObject.has("useravatar")) {
            avatar = jsonObject.getString("useravatar");
        }
        if (jsonObject.has("fromuserrole")) {
            userRole = jsonObject.getString("fromuserrole");
        }
        if (jsonObject.has("role")) {
            classRole = jsonObject.getInt("role");
        }
        if (jsonObject.has("groupId")) {
            groupId = jsonObject.getString("groupId");
        } else {
            groupId = "";
        }
    }

    /**
     * Uses camelCase keys and, unlike the live constructor, also requires userAvatar and userRole.
     * A missing required key throws JSONException after chatId may already have been set.
     * publicFlag is not set here and keeps its prior value.
     */
    public void setHistoryChat(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("chatId")) {
            chatId = jsonObject.getString("chatId");
        } else {
            chatId = "";
        }
        userId = jsonObject.getString("userId");
        userName = jsonObject.getString("userName");
        message = jsonObject.getString("content");
        avatar = jsonObject.getString("userAvatar");
        time = jsonObject.getString("time");
        userRole = jsonObject.getString("userRole");
        if (jsonObject.has("role")) {
            classRole = jsonObject.getInt("role");
        }
        userCustomMark = "";
        if (jsonObject.has("userCustomMark")) {
            userCustomMark = jsonObject.getString("userCustomMark");
        }
        if (jsonObject.has("groupId")) {
            groupId = jsonObject.getString("groupId");
        } else {
            groupId = "";
        }
        // 禁言状态
        if (jsonObject.has("status")) {
            status = jsonObject.getString("status");
        } else {
            status = "0";
        }
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public boolean isPublic() {
        return publicFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Prints time under the label currentTime and leaves out the other fields.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", message='" + message + '\'' +
                ", currentTime='" + time + '\'' +
                '}';
    }
}
