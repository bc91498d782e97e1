/*
 * Holds one replay question parsed from JSON, including its author, publish flag and group. Every
 * field has a getter and a setter except the avatar, which has only a getter.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayQuestionMsg {
    private String content;
    private int time;
    private String questionUserId;
    private String questionUserName;
    private String questionId;
    private String questionUserAvatar;
    private String groupId;
    /**
     * An instance field holding the JSON key name for the avatar, read only in the constructor.
     */
    private String questionUserAvatarStr = "questionUserAvatar";
    private int isPublish;

    /**
     * content, questionUserName, questionUserId, time and encryptId are required and throw
     * JSONException when missing.
     */
    public ReplayQuestionMsg(JSONObject jsonObject) throws JSONException {
        this.content = jsonObject.getString("content");
        this.questionUserName = jsonObject.getString("questionUserName");
        this.questionUserId = jsonObject.getString("questionUserId");
        this.time = jsonObject.getInt("time");
        // The question id comes from the encryptId key, and ReplayQAMsg.compare uses it to order
        // questions that share a time.
        this.questionId = jsonObject.getString("encryptId");
        // An absent avatar leaves the field null, an absent isPublish leaves it 0, and an absent
        // groupId becomes an empty string.
        if(jsonObject.has(questionUserAvatarStr)) {
            this.questionUserAvatar = jsonObject.getString(questionUserAvatarStr);
        }
        if(jsonObject.has("isPublish")) {
            this.isPublish = jsonObject.getInt("isPublish");
        }
        if(jsonObject.has("groupId")) {
            this.groupId = jsonObject.getString("groupId");
        }else{
            this.groupId = "";
        }
    }

    public String getQuestionUserAvatar(){
        return this.questionUserAvatar;
    }

    public String getContent(){
        return this.content;
    }

    public void setContent(String content){
        this.content = content;
    }

    public int getTime(){
        return this.time;
    }

    public void setTime(int time){
        this.time = time;
    }

    public String getQuestionUserId(){
        return this.questionUserId;
    }

    public void setQuestionUserId(String questionUserId){
        this.questionUserId = questionUserId;
    }

    public String getQuestionUserName(){
        return this.questionUserName;
    }

    public void setQuestionUserName(String questionUserName){
        this.questionUserName = questionUserName;
    }

    public String getQuestionId() {
        return questionId;
    }

    /**
     * Changing the id changes how ReplayQAMsg.compare orders this question against others at the
     * same time.
     */
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * groupId is left out of the text, and isPublish is printed inside quotes even though it is an
     * int.
     */
    @Override
    public String toString() {
        return "ReplayQuestionMsg{" +
                "content='" + content + '\'' +
                ", time=" + time +
                ", questionUserId='" + questionUserId + '\'' +
                ", questionUserName='" + questionUserName + '\'' +
                ", questionId='" + questionId + '\'' +
                ", questionUserAvatar='" + questionUserAvatar + '\'' +
                ", isPublish='" + isPublish + '\'' +
                '}';
    }
}
