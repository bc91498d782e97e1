/*
 * Fields are set once by the JSON constructor and only read afterwards, because the class has no
 * setters. The no-argument instance exists only to be handed to sorting code as the comparator,
 * while the parsed instances are the elements it orders. compare reads nothing but time, so two
 * answers with different text and the same time are treated alike.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the replay answer array. The class also acts as a comparator that orders answers
 * by time.
 */
public class ReplayAnswerMsg implements Comparator<ReplayAnswerMsg> {

    private String questionId;
    private int time;
    private String content;
    private String answerUserId;
    private String answerUserName;
    private String answerUserAvatar;
    private String answerUserRole;
    private String groupId;

    /**
     * Only for use as a comparator; every field stays empty.
     */
    public ReplayAnswerMsg() {
    }

    /**
     * All fields except groupId are required, and a missing one throws JSONException. questionId
     * is read from the key "encryptId"; an absent groupId becomes an empty string.
     */
    public ReplayAnswerMsg(JSONObject jsonObject) throws JSONException {
        questionId = jsonObject.getString("encryptId");
        // time is the only value compare uses, so every parsed answer has to carry it.
        time = jsonObject.getInt("time");
        content = jsonObject.getString("content");
        answerUserId = jsonObject.getString("answerUserId");
        answerUserName = jsonObject.getString("answerUserName");
        answerUserAvatar = jsonObject.getString("answerUserAvatar");
        answerUserRole = jsonObject.getString("answerUserRole");
        if (jsonObject.has("groupId")) {
            groupId = jsonObject.getString("groupId");
        } else {
            // An empty string instead of null means getGroupId never returns null for a parsed
            // answer.
            groupId = "";
        }
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getAnswerUserId() {
        return answerUserId;
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public String getAnswerUserAvatar() {
        return answerUserAvatar;
    }

    public String getAnswerUserRole() {
        return answerUserRole;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public int compare(ReplayAnswerMsg msg1, ReplayAnswerMsg msg2) {
        // Boxed so that equals and compareTo can be used, but the comparison is still between the
        // int values.
        Integer int1 = msg1.getTime();
        Integer int2 = msg2.getTime();
        // Equal times return 1 instead of 0, so a sorted set keeps answers that share a time
        // rather than dropping one of them as a duplicate.
        if (int1.equals(int2)) {
            // For example, with two answers both at time 30, compare(a, b) and compare(b, a) both
            // return 1, so the result never says the two are equal.
            return 1;
        } else {
            // For example, time 20 against time 30 gives a negative result, which places the
            // earlier answer first.
            return int1.compareTo(int2);
        }
    }

    @Override
    public String toString() {
        // groupId is left out of this text.
        return "ReplayAnswerMsg{" +
                "questionId='" + questionId + '\'' +
                ", time=" + time +
                ", content='" + content + '\'' +
                ", answerUserId='" + answerUserId + '\'' +
                ", answerUserName='" + answerUserName + '\'' +
                ", answerUserAvatar='" + answerUserAvatar + '\'' +
                ", answerUserRole='" + answerUserRole + '\'' +
                '}';
    }
}
