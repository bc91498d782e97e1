/*
 * Holds one answer to a question. It is filled from a live "answer" action object through the JSON
 * constructor, from a history record through setHistoryAnswer, or by chained setters that return
 * this. The two parsers read different key names for the same fields. equals and hashCode cover
 * the same seven fields and leave out isPrivate and groupId.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer {
    // 该次问答Id
    private String questionId;
    // 答疑内容
    private String content;
    // 老师id
    private String answerUserId;
    // 老师name
    private String answerUserName;
    // 答疑时间
    private String receiveTime;
    // 是否为私有（私有：私发给提问人，公开：全体可见）
    private int isPrivate;

    private String userAvatar;

    private String userRole;

    private String groupId;

    public Answer() {
    }

    /**
     * Any object whose action is not "answer" yields an instance with every field unset: strings
     * null and isPrivate 0. Required keys are read through getString or getInt, so a missing one
     * throws JSONException and aborts construction.
     */
    public Answer(JSONObject jsonObject) throws JSONException {
        if (!"answer".equals(jsonObject.getString("action"))) {
            return;
        }
        this.receiveTime = jsonObject.getString("time");
        // The reply fields are nested under "value"; only the timestamp sits at the top level.
        JSONObject valueObj = jsonObject.getJSONObject("value");
        questionId = valueObj.getString("questionId");
        content = valueObj.getString("content");
        answerUserId = valueObj.getString("userId");
        answerUserName = valueObj.getString("userName");
        // 是否私有（0：公开，1：私有）
        isPrivate = valueObj.getInt("isPrivate");
        // 用户头像
        userAvatar = valueObj.getString("userAvatar");
        // 用户角色
        userRole = valueObj.getString("userRole");
        // groupId is optional; on this path an absent key becomes the empty string rather than
        // null.
        if (valueObj.has("groupId")) {
            groupId = valueObj.getString("groupId");
        } else {
            groupId = "";
        }
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserRole() {
        return userRole;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    /**
     * Parses a history record whose keys differ from the live form: encryptId feeds questionId,
     * and the answerUser* keys feed the user fields. isPrivate is not read here, so it keeps
     * whatever it held, which is 0 on a fresh instance. Every key except groupId is required, and
     * a missing one throws JSONException partway through, after earlier fields have already been
     * overwritten.
     */
    public void setHistoryAnswer(JSONObject jsonObject) throws JSONException {
        questionId = jsonObject.getString("encryptId");
        receiveTime = jsonObject.getString("time");
        content = jsonObject.getString("content");
        answerUserId = jsonObject.getString("answerUserId");
        answerUserName = jsonObject.getString("answerUserName");
        userAvatar = jsonObject.getString("answerUserAvatar");
        userRole = jsonObject.getString("answerUserRole");
        if (jsonObject.has("groupId")) {
            groupId = jsonObject.getString("groupId");
        } else {
            groupId = "";
        }
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getContent() {
        return content;
    }

    /**
     * These setters return this so calls can be chained; setGroupId below returns void instead.
     */
    public Answer setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
        return this;
    }

    public Answer setUserRole(String userRole) {
        this.userRole = userRole;
        return this;
    }

    public String getAnswerUserId() {
        return answerUserId;
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public Answer setQuestionId(String questionId) {
        this.questionId = questionId;
        return this;
    }

    public Answer setContent(String content) {
        this.content = content;
        return this;
    }

    public Answer setAnswerUserId(String answerUserId) {
        this.answerUserId = answerUserId;
        return this;
    }

    public Answer setAnswerUserName(String answerUserName) {
        this.answerUserName = answerUserName;
        return this;
    }

    public Answer setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
        return this;
    }

    public Answer setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * groupId is left out of this text.
     */
    @Override
    public String toString() {
        return "Answer{" +
                "questionId='" + questionId + '\'' +
                ", content='" + content + '\'' +
                ", answerUserId='" + answerUserId + '\'' +
                ", answerUserName='" + answerUserName + '\'' +
                ", receiveTime='" + receiveTime + '\'' +
                ", isPrivate=" + isPrivate +
                ", userAvatar='" + userAvatar + '\'' +
                ", userRole='" + userRole + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Any non-Answer, including null, is unequal. The seven fields are compared by calling
        // equals on the argument's values, so each of those must be non-null or a
        // NullPointerException is thrown. Two answers that differ only in isPrivate or groupId
        // count as equal.
        if (!(obj instanceof Answer)) {
            return false;
        }
        Answer answer = (Answer) obj;
        if (answer.getAnswerUserId().equals(this.getAnswerUserId()) &&
                answer.getAnswerUserName().equals(this.getAnswerUserName()) &&
                answer.getContent().equals(this.getContent()) &&
                answer.getQuestionId().equals(this.getQuestionId()) &&
                answer.getReceiveTime().equals(this.getReceiveTime()) &&
                answer.getUserAvatar().equals(this.getUserAvatar()) &&
                answer.getUserRole().equals(this.getUserRole())) {
            return true;
        }
        return false;
    }

    /**
     * Built from the same seven fields as equals, so equal answers hash alike.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{answerUserId, answerUserName, content, questionId,
                receiveTime, userAvatar, userRole});
    }
}
