/*
 * Groups a replay question with its answers and orders such groups by time, using the question id
 * to separate groups at the same time. The class also serves as the Comparator for these groups.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayQAMsg implements Comparator<ReplayQAMsg> {

    private int time;
    private ReplayQuestionMsg replayQuestionMsg;
    private TreeSet<ReplayAnswerMsg> replayAnswerMsgs;

    public ReplayQAMsg(){
        // A ReplayAnswerMsg instance is the comparator, so answers are ordered by its compare, and
        // an answer that compares equal to one already held is not added.
        replayAnswerMsgs = new TreeSet<>(new ReplayAnswerMsg());
    }

    public void setQuestionMsg(JSONObject jsonObject) throws JSONException {
        // The group's time is the question's time. Before setQuestionMsg is called, time is 0 and
        // the question is null.
        time = jsonObject.getInt("time");
        replayQuestionMsg = new ReplayQuestionMsg(jsonObject);
    }

    public void setAnswerMsg(JSONObject jsonObject) throws JSONException {
        replayAnswerMsgs.add(new ReplayAnswerMsg(jsonObject));
    }

    public int getTime() {
        return time;
    }

    public ReplayQuestionMsg getReplayQuestionMsg() {
        return replayQuestionMsg;
    }

    public TreeSet<ReplayAnswerMsg> getReplayAnswerMsgs() {
        return replayAnswerMsgs;
    }

    @Override
    public int compare(ReplayQAMsg msg1, ReplayQAMsg msg2) {
        // Equal times fall back to the question id, so a sorted set keeps every question of a
        // second and can still find each one.
        int result = Integer.compare(msg1.getTime(), msg2.getTime());
        // If either group lacks a question, equal times compare as 0 and the two groups count as
        // one element.
        if (result != 0 || msg1.replayQuestionMsg == null || msg2.replayQuestionMsg == null) {
            return result;
        }
        return msg1.replayQuestionMsg.getQuestionId().compareTo(msg2.replayQuestionMsg.getQuestionId());
    }

    @Override
    public String toString() {
        if (replayQuestionMsg == null) {
            return "answer:" + replayAnswerMsgs.toString();
        }
        return "question:" + replayQuestionMsg.toString() + "answer:" + replayAnswerMsgs.toString();
    }
}
