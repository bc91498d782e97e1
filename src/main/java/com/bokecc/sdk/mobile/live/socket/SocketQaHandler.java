/*
 * Connects question-and-answer events to a Socket.IO connection: three handlers turn incoming
 * question, publish_question and answer events into DWLiveListener callbacks, and sendQuestionMsg
 * emits a viewer's question. Every path first checks the template's QA view setting, and a value
 * of "0" turns the feature off, dropping incoming events and refusing to send.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答功能
 */
public final class SocketQaHandler {

    /**
     * 监听提问事件
     *
     * @param listener listener
     * @param socketIO socketIO
     * @param info     info
     */
    public void registQuestionListener(final DWLiveListener listener, Socket socketIO, final TemplateInfo info) {
        if (listener == null || socketIO == null || info == null)
            return;
        socketIO.on("question", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The setting is read on each event, not at registration, so later changes to the
                // same TemplateInfo object apply to later events.
                if ("0".equals(info.getQaView())) return;// 未开启提问
                try {
                    // The whole payload becomes the Question; a malformed payload is logged and no
                    // callback fires.
                    Question message = new Question(new JSONObject((String) args[0]));
                    listener.onQuestion(message);
                } catch (JSONException e) {
                    Log.e("SocketQaHandler", e.getMessage());
                }
            }
        });
    }

    /**
     * 监听发布提问事件
     *
     * @param listener listener
     * @param socketIO socketIO
     * @param info     info
     */
    public void registPublishQuestionListener(final DWLiveListener listener, Socket socketIO, final TemplateInfo info) {
        if (listener == null || socketIO == null || info == null)
            return;
        socketIO.on("publish_question", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if ("0".equals(info.getQaView())) return;// 禁止提问
                try {
                    JSONObject json = new JSONObject(args[0].toString());
                    // The value field is itself parsed from its string form, and only its
                    // questionId is passed on.
                    JSONObject value = new JSONObject(json.getString("value"));
                    listener.onPublishQuestion(value.getString("questionId"));
                } catch (JSONException e) {
                    Log.e("SocketQaHandler", e.getMessage());
                }

            }
        });
    }

    /**
     * 监听问答回复
     *
     * @param listener listener
     * @param socketIO socketIO
     * @param info     info
     * @param viewer   viewer
     */
    public void registAnswerListener(final DWLiveListener listener, Socket socketIO, final TemplateInfo info, final Viewer viewer) {
        if (listener == null || socketIO == null || info == null || viewer == null)
            return;
        socketIO.on("answer", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if ("0".equals(info.getQaView())) return;// 禁止提问
                try {
                    JSONObject json = new JSONObject((String) args[0]);
                    final JSONObject ques = json.getJSONObject("value");
                    final int isPrivate = ques.getInt("isPrivate");
                    // Private answers are delivered only to the viewer who asked, by comparing the
                    // viewer id with questionUserId; public answers go to every viewer.
                    if (isPrivate == 1) {// 私聊，需要判断是否是发送给自己的
                        if (!viewer.getId().equals(ques.getString("questionUserId"))) return;
                    }
                    // Answer is built from the whole event, not just the value object read above.
                    Answer answer = new Answer(json);
                    listener.onAnswer(answer);
                } catch (JSONException e) {
                    Log.e("SocketQaHandler", e + "");
                }
            }
        });
    }

    /**
     * 发送提问消息
     *
     * @param listener listener
     * @param socketIO socketIO
     * @param info     info
     * @param viewer   viewer
     * @param message  message
     */
    public void sendQuestionMsg(DWLiveListener listener, Socket socketIO, TemplateInfo info, Viewer viewer, String message) throws JSONException {
        // A refused send is reported through onInformation with a message saying the viewer has no
        // permission to ask; a null listener just skips the notice.
        if ("0".equals(info.getQaView())) {//禁止提问
            if (listener != null) {
                listener.onInformation("您没有提问的权限");
            }
            return;
        }
        // When the socket is not connected the question is dropped, with no callback and no
        // queueing.
        if (socketIO.connected()) {
            JSONObject main = new JSONObject();
            JSONObject jobj = new JSONObject();
            jobj.put("userId", viewer.getId());
            jobj.put("userName", viewer.getName());
            jobj.put("content", message);
            main.put("value", jobj);
            main.put("action", "question");
            // Emits {"value":{userId,userName,content},"action":"question"} as a JSON string on
            // the question event.
            socketIO.emit("question", main.toString());
        }

    }

}
