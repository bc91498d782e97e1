/*
 * Turns one chat log entry into fields that are set once and only read afterwards, because there
 * are no setters. Once parsing succeeds, no optional string field is left null, so callers can
 * compare chatId, groupId, userCustomMark or status without null checks. The no-argument instance
 * serves only as the comparator, and compare looks at time alone.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message of the replay chatLog. The class also acts as a comparator that orders messages
 * by time.
 */
public class ReplayChatMsg implements Comparator<ReplayChatMsg> {

    private String chatId;
    private String userId;
    private String userName;
    private String content;
    private String userAvatar;
    private int time;
    private String userRole;
    private int role;
    private String userCustomMark;
    private String groupId;
    private String status; // 禁言状态，默认 "0"

    /**
     * Only for use as a comparator; every field stays empty.
     */
    public ReplayChatMsg() {
    }

    /**
     * userId, userName, content, userAvatar, time and userRole are required, and a missing one
     * throws JSONException. Absent optional fields: chatId, userCustomMark and groupId become "",
     * status "0", role 0.
     */
    public ReplayChatMsg(JSONObject jsonObject) throws JSONException {
        // Every key is read before the constructor returns, so a missing required key throws and
        // no half-filled message escapes.
        if (jsonObject.has("chatId")) {
            chatId = jsonObject.getString("chatId");
        } else {
            chatId = "";
        }
        userId = jsonObject.getString("userId");
        userName = jsonObject.getString("userName");
        content = jsonObject.getString("content");
        userAvatar = jsonObject.getString("userAvatar");
        time = jsonObject.getInt("time");
        userRole = jsonObject.getString("userRole");
        if (jsonObject.has("role")) {
            role = jsonObject.getInt("role");
        }
        // The default is set first and overwritten only if the key exists, which gives the same
        // result as the if/else used for chatId and groupId.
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
            // getString also turns a numeric status into text, so a status sent as 1 is stored as
            // "1".
            status = jsonObject.getString("status");
        } else {
            status = "0";
        }
    }

    public String getChatId() {
        return chatId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public int getTime() {
        return time;
    }

    public String getUserRole() {
        return userRole;
    }

    public int getRole() {
        return role;
    }

    public String getUserCustomMark() {
        return userCustomMark;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int compare(ReplayChatMsg msg1, ReplayChatMsg msg2) {
        // Boxed so that equals and compareTo can be used, but the int times are what get compared.
        Integer int1 = msg1.getTime();
        Integer int2 = msg2.getTime();
        // Equal times return 1 instead of 0, so a sorted set keeps messages that share a time
        // rather than dropping one of them as a duplicate.
        if (int1.equals(int2)) {
            // For example, two messages both at time 12 give 1 in both argument orders, so neither
            // is ever reported as equal to the other.
            return 1;
        } else {
            // For example, time 5 against time 12 gives a negative result, which places the
            // earlier message first.
            return int1.compareTo(int2);
        }
    }
}
