/*
 * Fetches a replay's chat log, questions and answers in one blocking HTTP request and hands them
 * to a DWLiveReplayListener as sorted sets. setReplayParams must come first, since requestChatQa
 * returns without requesting while params is null. requestChatQa parses the chat first, then
 * builds questionMap from the questions and attaches the public answers to it by question id. Only
 * after that does it sort the questions and notify the listener. The results stay in the fields
 * until clearData empties them.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.util.Log;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayChatQAHandler {

  private TreeSet<ReplayChatMsg> chatMessages;
  private TreeSet<ReplayQAMsg> questionAnswers;
  private Map<String, String> params;

  private Map<String, ReplayQAMsg> questionMap;

  private DWLiveReplayListener listener;

  private int retryCount;

  /** 解析聊天消息 */
  private void parseChatMsg(JSONArray chatLog) throws JSONException, DWLiveException {
    // The TreeSet is ordered by the ReplayChatMsg comparator, so a message that the comparator
    // ranks equal to one already held is not added. An exception from add becomes a
    // GET_CHAT_FAILED DWLiveException, while a JSONException from building a message passes out
    // unwrapped.
    chatMessages = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
    for (int i = 0; i < chatLog.length(); i++) {
      ReplayChatMsg cMsg = new ReplayChatMsg(chatLog.getJSONObject(i));
      try {
        chatMessages.add(cMsg);
      } catch (Exception e) {
        ELog.e("ReplayChatQAHandler","add chatMsg exception:" + chatLog.getJSONObject(i).toString());
        ELog.e("ReplayChatQAHandler", "parseChatMsg:" + e.getLocalizedMessage());
        throw new DWLiveException(ErrorCode.GET_CHAT_FAILED, "获取聊天数据失败");
      }
    }
    if(listener != null) {
      listener.onChatMessage(chatMessages);
    }
  }

  private void parseQuestion(JSONArray qMsges) throws DWLiveException {
    // The map is rebuilt on every call and keyed by question id, so a repeated id keeps only the
    // last question; any parse error is rethrown as GET_QUESTIONNAIRE_FAILED.
    questionMap = new HashMap<>();
    try {
      int qMsgLen = qMsges.length();
      for (int i = 0; i < qMsgLen; i++) {
        ReplayQAMsg replayQAMsg = new ReplayQAMsg();
        replayQAMsg.setQuestionMsg(qMsges.getJSONObject(i));
        questionMap.put(replayQAMsg.getReplayQuestionMsg().getQuestionId(), replayQAMsg);
      }
    } catch (Exception e) {
      throw new DWLiveException(ErrorCode.GET_QUESTIONNAIRE_FAILED, "获取问答数据失败");
    }
  }

  private void parseAnswer(JSONArray aMsges) throws DWLiveException {
    try {
      int aMsgesLen = aMsges.length();
      for (int i = 0; i < aMsgesLen; i++) {
        int isPrivate = aMsges.getJSONObject(i).getInt("isPrivate");
        // Answers flagged isPrivate == 1 are dropped, and an answer whose encryptId matches no key
        // in questionMap is skipped, so parseQuestion must run first.
        if (isPrivate == 1) {
          continue;
        }
        String encryptId = aMsges.getJSONObject(i).getString("encryptId");
        ReplayQAMsg replayQAMsg = questionMap.get(encryptId);
        if(questionMap.get(encryptId) == null) {
          continue;
        }
        if(replayQAMsg != null) {
          replayQAMsg.setAnswerMsg(aMsges.getJSONObject(i));
        }
      }
    } catch (Exception e) {
      throw new DWLiveException(ErrorCode.GET_QUESTIONNAIRE_FAILED, "获取问答数据失败");
    }
  }

  private void notifyQuestionAnswer() {
    // Sorted by time, then question id (the ReplayQAMsg comparator).
    questionAnswers = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
    // Questions are included whether or not an answer was attached to them.
    questionAnswers.addAll(questionMap.values());
    if(listener != null) {
      listener.onQuestionAnswer(questionAnswers);
    }
  }

  public void setReplayParams(Map<String, String> params) {
    this.params = params;
    // Resetting the counter here gives each new set of params a fresh budget of retries.
    retryCount = 0;
  }

  public void requestChatQa(DWLiveReplayListener listener) throws JSONException, DWLiveException {
    this.listener = listener;
    if (params == null) {
      Log.e("ReplayChatQAHandler", "params is null, not requestChatQa");
      return;
    }
    String queryString = "";
    String result = "";
    String url = "https://view.cloud-service.example/api/view/replay/v2/chatqa/info" + "?";
    queryString = HttpUtil.createQueryString(params);
    // This blocks the calling thread for up to 10000 ms, and a null result counts as a failed
    // request.
    result = DWHttpRequest.retrieve(url + queryString, 10000);

    if (result == null) {
      ELog.e("ReplayChatQAHandler", "获取回放聊天问答信息失败, result == null");
      // The method retries recursively while retryCount is 0, 1 or 2, so there are at most 4
      // attempts. After that it only logs: it throws no exception and does not call the listener.
      if (retryCount < 3) {
        ELog.e("ReplayChatQAHandler", "request chat&qa data failed, try again");
        retryCount++;
        requestChatQa(listener);
      } else {
        ELog.e("ReplayChatQAHandler", "request chat&qa data error");
      }
      return;
    }
    boolean success;
    JSONObject chatResultObject = new JSONObject(result);
    success = chatResultObject.getBoolean("success");
    if (success) {
      // A missing datas or meta object, or a missing one of the three arrays, throws JSONException
      // out of this method.
      JSONObject meta = chatResultObject.getJSONObject("datas").getJSONObject("meta");
      parseChatMsg(meta.getJSONArray("chatLog"));
      parseQuestion(meta.getJSONArray("question"));
      parseAnswer(meta.getJSONArray("answer"));
      notifyQuestionAnswer();
    } else {
      ELog.e("ReplayChatQAHandler", "解析回放聊天问答信息失败, success = false");
      throw new DWLiveException(ErrorCode.GET_CHAT_FAILED, "获取聊天数据失败");
    }
  }

  public void clearData() {
    if (chatMessages != null) {
      chatMessages.clear();
    }
    if (questionMap != null) {
      questionMap.clear();
    }
    if (questionAnswers != null) {
      questionAnswers.clear();
    }
  }

}
