/*
 * Wires questionnaire events from a Socket.IO connection to a DWLiveListener, and sends
 * questionnaire requests to the live-service HTTP API. A publish event triggers an HTTP lookup of
 * the full questionnaire, and a statistics event triggers a lookup of its statistics; both results
 * are parsed into pojos and handed to the listener. Stop events and QR-code (external) events are
 * forwarded straight from the socket payload. fetchQuestionnaire and submitQuestionnaire run on
 * the shared ThreadPoolManager, and submit reports its outcome through the nested
 * QuestionnaireListener.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, so every method works only from the arguments captured by its anonymous
 * callback. Registering the same event twice adds a second Emitter listener, so the listener would
 * then be notified twice.
 */
public class SocketQuestionnaireHandler {

    /**
     * 注册问卷监听
     *
     * @param dwLiveListener
     */
    public void registQuestionnaireListener(final DWLiveListener dwLiveListener, final Socket socket,
                                            final boolean isHttps, final Viewer viewer) {
        // With a null listener or socket the method returns quietly and registers nothing, so no
        // later event on this socket is delivered.
        if (dwLiveListener == null || socket == null) {
            return;
        }

        // 发布问卷
        socket.on("questionnaire_publish", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    // The payload is converted with toString and parsed again, so this works
                    // whether the socket delivers a JSONObject or raw JSON text.
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // socket通知上来的
                    String questionnaireId = jsonObject.getString("questionnaireId");
                    // The id from the event is appended to the base URL from HttpUtil.getUrl; for
                    // an id q1 the request ends in ?questionnaireId=q1.
                    String url = HttpUtil.getUrl("https://api.live-service.example/api/questionnaire/info", isHttps)
                            + "?questionnaireId=" + questionnaireId;
                    // The request runs synchronously inside the socket callback, with a 5000 ms
                    // timeout and the viewer key sent as the session id.
                    String result = DWHttpRequest.retrieve(url, 5000, "sessionid=" + viewer.getKey());
                    // A null response drops the publish event with no log and no callback.
                    if (result == null) {
                        return;
                    }

                    JSONObject resultJson = new JSONObject(result);
                    // A missing success or errorCode key throws JSONException and falls into the
                    // catch below, so the error log is skipped in that case.
                    if (resultJson.getBoolean("success")) {
                        // datas is read with getString and parsed again, which accepts both a
                        // nested object and an object encoded as a JSON string.
                        JSONObject dataJson = new JSONObject(resultJson.getString("datas"));
                        JSONObject jsonQuestionnaire = dataJson.getJSONObject("questionnaire");

                        QuestionnaireInfo questionnaireInfo = new QuestionnaireInfo(jsonQuestionnaire);
                        dwLiveListener.onQuestionnairePublish(questionnaireInfo);
                    } else {
                        Log.e("SocketQuestionnaire", "获取问卷的详细信息失败，错误码 " + resultJson.getInt("errorCode"));
                    }
                } catch (JSONException e) {
                    // Any JSON failure ends this event after printing the stack trace; the
                    // listener is never called.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 注册结束问卷监听
     *
     * @param dwLiveListener
     */
    public void registQuestionnaireStopListener(final DWLiveListener dwLiveListener, final Socket socket) {
        if (dwLiveListener == null || socket == null) {
            return;
        }

        // 结束问卷
        socket.on("questionnaire_publish_stop", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());

                    String questionnaireId = jsonObject.getString("questionnaireId");
                    dwLiveListener.onQuestionnaireStop(questionnaireId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册发布二维码问卷监听
     *
     * @param dwLiveListener
     */
    public void registExeternalQuestionnaireListener(final DWLiveListener dwLiveListener, final Socket socket,
                                                     final boolean isHttps, final Viewer viewer) {
        if (dwLiveListener == null || socket == null) {
            return;
        }

        // 发布二维码问卷
        socket.on("external_questionnaire_publish", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());

                    String title = jsonObject.getString("title");
                    String externalUrl = jsonObject.getString("externalUrl");

                    // The URL comes before the title in this call, the reverse of the order in
                    // which they were read.
                    dwLiveListener.onExeternalQuestionnairePublish(externalUrl, title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取问卷详细信息
     *
     * @param dwLiveListener
     * @param isHttps
     * @param viewer
     */
    public void fetchQuestionnaire(final DWLiveListener dwLiveListener, final boolean isHttps, final Viewer viewer) {
        // Unlike the register methods, a null listener is logged before returning.
        if (dwLiveListener == null) {
            Log.e("SocketQuestionnaire", "dwLiveListener is null, can't fetch questionnaire");
            return;
        }

        // The blocking HTTP call runs on the pool, so the caller's thread is never held up by the
        // request.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request carries no questionnaire id; the session id cookie is the only
                    // thing it sends to identify the viewer.
                    String url = HttpUtil.getUrl("https://api.live-service.example/api/questionnaire/info", isHttps);
                    String result = DWHttpRequest.retrieve(url, 5000, "sessionid=" + viewer.getKey());
                    if (result == null) {
                        Log.e("SocketQuestionnaire", "fetch questionnaire result is null");
                    } else {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getBoolean("success")) {
                            JSONObject dataJson = new JSONObject(resultJson.getString("datas"));
                            JSONObject jsonQuestionnaire = dataJson.getJSONObject("questionnaire");

                            QuestionnaireInfo questionnaireInfo = new QuestionnaireInfo(jsonQuestionnaire);
                            // The result goes through onQuestionnairePublish, so the listener
                            // handles a fetched questionnaire exactly as it handles a live
                            // publish.
                            dwLiveListener.onQuestionnairePublish(questionnaireInfo);
                        } else {
                            Log.e("SocketQuestionnaire", "获取问卷的详细信息失败，错误码 " + resultJson.getInt("errorCode"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This line is reached on every path, including a null result and a JSON failure,
                // because those paths only log.
                ThreadPoolManager.getInstance().cancel(this);
            }
        });

    }

    /**
     * 注册获取问卷统计信息监听
     *
     * @param dwLiveListener
     * @param socket
     * @param isHttps
     * @param viewer
     */
    public void registQuestionnaireStatisListener(final DWLiveListener dwLiveListener, final Socket socket,
                                                  final boolean isHttps, final Viewer viewer) {
        if (dwLiveListener == null || socket == null) {
            return;
        }

        // 获取问卷在线统计信息
        socket.on("questionnaire_publish_statis", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // socket通知上来的
                    String questionnaireId = jsonObject.getString("questionnaireId");
                    String url = HttpUtil.getUrl("https://api.live-service.example/api/questionnaire/statis/info", isHttps)
                            + "?questionnaireid=" + questionnaireId;
                    String result = DWHttpRequest.retrieve(url, 5000, "sessionid=" + viewer.getKey());
                    if (result == null) {
                        return;
                    }

                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getBoolean("success")) {
                        JSONObject dataJson = new JSONObject(resultJson.getString("datas"));

                        // The whole datas object goes to QuestionnaireStatisInfo, whereas the
                        // publish path first extracts its questionnaire child.
                        QuestionnaireStatisInfo questionnaireStatisInfo = new QuestionnaireStatisInfo(dataJson);
                        dwLiveListener.onQuestionnaireStatis(questionnaireStatisInfo);
                    } else {
                        Log.e("SocketQuestionnaire", "获取问卷的统计信息失败，错误码 " + resultJson.getInt("errorCode"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 提交问卷
     *
     * @param questionnaireListener
     * @param viewer
     * @param roomInfo
     * @param isHttps
     * @param userId
     * @param questionnaireId
     * @param answers
     */
    public void submitQuestionnaire(final QuestionnaireListener questionnaireListener, final Viewer viewer,
                                    final RoomInfo roomInfo, final boolean isHttps, final String userId, final String questionnaireId,
                                    final String answers) {
        // The whole submit runs on the pool, and its result comes back through
        // questionnaireListener on that pool thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Every field, including the answers string exactly as the caller passed it, goes
                // into the URL query string built by HttpUtil.createQueryString.
                Map<String, String> submitQuestionnaireMap = new HashMap<>();
                submitQuestionnaireMap.put("userid", userId);
                submitQuestionnaireMap.put("roomid", roomInfo.getId());
                submitQuestionnaireMap.put("questionnaireid", questionnaireId);
                submitQuestionnaireMap.put("viewerid", viewer.getId());
                submitQuestionnaireMap.put("viewername", viewer.getName());

                submitQuestionnaireMap.put("answers", answers);
                String url = HttpUtil.getUrl("https://api.live-service.example/api/questionnaire/submit", isHttps);
                url = url + "?" + HttpUtil.createQueryString(submitQuestionnaireMap);

                // Submission allows 10000 ms, twice the timeout used for the fetch requests.
                String result = DWHttpRequest.retrieve(url, 10000,
                        "sessionid=" + viewer.getKey());
                // A null result (timeout or network failure) is reported as a failed submit.
                if (result == null) {
                    questionnaireListener.onSubmitResult(false, "提交问卷失败！");
                    return;
                }

                try {
                    JSONObject resultJson = new JSONObject(result);
                    // The server's success flag and msg pass through unchanged. If either key is
                    // missing, the JSONException path reports a generic failure instead, so the
                    // callback fires only once.
                    questionnaireListener.onSubmitResult(resultJson.getBoolean("success"),
                            resultJson.getString("msg"));
                } catch (JSONException e) {
                    Log.e("SocketQuestionnaire", "parse data failed");
                    questionnaireListener.onSubmitResult(false, "提交问卷失败！");
                }

                ThreadPoolManager.getInstance().cancel(this);
            }
        });
    }

    /**
     * Callback for submitQuestionnaire, called once per submit with either the server's verdict
     * and message or false with a fixed failure text.
     */
    public interface QuestionnaireListener {
        void onSubmitResult(boolean result, String message);
    }

}
