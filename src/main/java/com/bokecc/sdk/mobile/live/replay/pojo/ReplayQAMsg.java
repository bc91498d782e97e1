package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question together with its answers. The class also acts as a comparator that orders entries by
 * time.
 */
public class ReplayQAMsg implements Comparator<ReplayQAMsg> {

    private int time;
    private ReplayQuestionMsg replayQuestionMsg;
    private TreeSet<ReplayAnswerMsg> replayAnswerMsgs;

    public ReplayQAMsg(){
        // Answers are kept sorted by the ordering that ReplayAnswerMsg defines.
        replayAnswerMsgs = new TreeSet<>(new ReplayAnswerMsg());
    }

    /**
     * The time comes from the question JSON and stays 0 until a question is set.
     */
    public void setQuestionMsg(JSONObject jsonObject) throws JSONException {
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
        Integer int1 =msg1.getTime();
        Integer int2 =msg2.getTime();
        // Equal times return 1 instead of 0, so a sorted set keeps messages that share a time
        // rather than dropping one of them as a duplicate.
        if(int1.equals(int2)){
            return 1;
        }else{
            return int1.compareTo(int2);
        }
    }

    @Override
    public String toString() {
        if (replayAnswerMsgs == null) {
            return "question:" + replayQuestionMsg.toString();
        }
        return "question:" + replayQuestionMsg.toString() + "answer:" + replayAnswerMsgs.toString();
    }
}
