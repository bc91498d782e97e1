/*
 * Handles live practice quizzes: it attaches Socket.IO handlers for publish, stop and close events
 * and runs HTTP requests to the practice service for the current practice, submissions, statistics
 * and rankings. Each path ends in a DWLiveListener callback; socket handlers run on the Socket.IO
 * event thread, getRealTimePractice starts its own thread, and submit, statistics and ranking run
 * on ThreadPoolManager. Every request sends the viewer key both as the sessionId query parameter
 * and as a "sessionId=" string to DWHttpRequest. Responses are read as JSON with a success flag
 * and a datas field parsed again from its string form.
 */
package com.bokecc.sdk.mobile.live.socket;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.pojo.ViewerRankInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时练习处理类
 */
public class SocketPracticeHandler {

    /**
     * 获取练习发布信息接口地址
     */
    public static final String PRACTICE_INFO = "https://eva.practice-service.example/api/practice/info";

    /**
     * 监听练习发布事件
     *
     * @param listener
     * @param socket
     * @param viewer
     */
    public void registPracticePublishListener(final DWLiveListener listener, Socket socket, final Viewer viewer) {
        // Without a listener or socket nothing is registered, so later publish events for this
        // socket are never seen.
        if (listener == null || socket == null)
            return;
        socket.on("practice_publish", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // The event payload only identifies the practice; the full practice is fetched
                    // over HTTP inside this handler, so the socket's event thread waits until the
                    // request returns.
                    JSONObject json = new JSONObject(args[0].toString());
                    String practiceId = json.getString("practiceId");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sessionId", viewer.getKey());
                    params.put("practiceId", practiceId);
                    // Device time is the fallback when the response Date header cannot be parsed.
                    long serverTime = System.currentTimeMillis();
                    DWHttpRequest.Response response = DWHttpRequest.retrieveHeader(HttpUtil.getUrl(PRACTICE_INFO, true) + "?" + HttpUtil.createQueryString(params), 5000, "sessionId=" + viewer.getKey());
                    if (response == null) return;
                    // The pattern matches the HTTP Date header layout (day name, day, month name,
                    // year, time, zone); Locale.ENGLISH keeps the day and month names parsable on
                    // devices whose default locale is another language.
                    DateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                    try {
                        serverTime = sdf.parse(response.date).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    JSONObject result = new JSONObject(response.result);
                    if (result.getBoolean("success")) {
                        JSONObject datas = new JSONObject(result.getString("datas"));
                        int isExist = datas.getInt("isExist");
                        // Only an existing practice (isExist 1) reaches onPracticePublish; any
                        // other value, a false success flag or a JSON error drops the event with
                        // no callback.
                        if (isExist == 1) {
                            JSONObject practice = datas.getJSONObject("practice");
                            final PracticeInfo info = new PracticeInfo(practice);
                            info.setIsExist(isExist);
                            info.setServerTime(serverTime);
                            listener.onPracticePublish(info);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 监听练习停止事件
     *
     * @param listener
     * @param socket
     */
    public void registPracticeStopListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null)
            return;
        // Forwards only the practiceId from the payload; unlike publish, no HTTP request is made,
        // and a payload without practiceId is logged and skipped.
        socket.on("practice_stop", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject json = new JSONObject(args[0].toString());
                    String practiceId = json.getString("practiceId");
                    listener.onPracticeStop(practiceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 监听练习关闭事件
     *
     * @param listener
     * @param socket
     */
    public void registPracticeCloseListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null)
            return;
        // Same shape as the stop handler: the practiceId goes straight to onPracticeClose with no
        // request.
        socket.on("practice_close", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject json = new JSONObject(args[0].toString());
                    String practiceId = json.getString("practiceId");
                    listener.onPracticeClose(practiceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取实时一场当前发布的练习信息
     *
     * @param listener
     * @param viewer
     */
    public void getRealTimePractice(final DWLiveListener listener, final Viewer viewer) {
        if (listener == null) {
            return;
        }
        // Runs on a new plain thread rather than ThreadPoolManager, so the listener is called off
        // the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sessionId", viewer.getKey());
                    // No practice id is known yet here, so an empty one is sent, unlike the
                    // publish handler which passes the id from the event.
                    params.put("practiceId", "");
                    params.put("mark", "1");
                    DWHttpRequest.Response response = DWHttpRequest.retrieveHeader(HttpUtil.getUrl(PRACTICE_INFO, true) + "?" + HttpUtil.createQueryString(params), 5000, "sessionId=" + viewer.getKey());
                    if (response == null) return;
                    // Here the fallback server time is 0, not device time, when the Date header
                    // does not parse.
                    long serverTime = 0L;
                    DateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                    try {
                        serverTime = sdf.parse(response.date).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    JSONObject result = new JSONObject(response.result);
                    // info stays null when success is false, and onPracticePublish is still called
                    // with it; when no practice exists, info carries only isExist, so listeners
                    // must check for null and for isExist before reading practice data.
                    PracticeInfo info = null;
                    if (result.getBoolean("success")) {
                        JSONObject datas = new JSONObject(result.getString("datas"));
                        int isExist = datas.getInt("isExist");
                        info = new PracticeInfo();
                        info.setIsExist(isExist);
                        if (isExist == 1) {
                            JSONObject practice = datas.getJSONObject("practice");
                            info.setData(practice);
                            info.setServerTime(serverTime);
                        }
                    }
                    listener.onPracticePublish(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 实时练习提交
     *
     * @param viewer
     * @param listener
     * @param practiceId
     * @param options
     */
    public void submitPractice(final Viewer viewer, final DWLiveListener listener, final String practiceId, final ArrayList<String> options) {
        if (listener == null || viewer == null)
            return;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // ArrayList.toString gives "[A, B]"; stripping the brackets and then every space
                // gives "A,B". An empty list prints "[]" (length 2) and sends an empty options
                // value; spaces inside an option are removed as well.
                String optionsString = options.toString();
                String optionsUse = "";
                if (optionsString.length() > 2) {
                    optionsUse = optionsString.substring(1, optionsString.length() - 1);
                }
                optionsUse = optionsUse.replaceAll(" ", "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("practiceId", practiceId);
                params.put("sessionId", viewer.getKey());
                params.put("options", optionsUse);
                String response = DWHttpRequest.retrieve(HttpUtil.getUrl("https://eva.practice-service.example/api/practice/submit", true) + "?" + HttpUtil.createQueryString(params), 5000, "sessionId=" + viewer.getKey());
                if (response == null) return;
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        JSONObject datas = new JSONObject(result.getString("datas"));
                        JSONObject practice = datas.getJSONObject("practice");
                        PracticeSubmitResultInfo submitResult = new PracticeSubmitResultInfo(practice);
                        // The submit result callback fires only on success; a false flag or a JSON
                        // error, which is swallowed, produces no callback.
                        listener.onPracticeSubmitResult(submitResult);
                    }
                } catch (JSONException e) {
                }
                // Reached after parsing, including after a swallowed JSON error, so the task is
                // removed from the pool manager either way.
                ThreadPoolManager.getInstance().cancel(this);
            }
        });
    }

    /**
     * 获取实时练习统计信息
     *
     * @param viewer
     * @param listener
     * @param practiceId
     */
    public void getPracticeStatis(final Viewer viewer, final DWLiveListener listener, final String practiceId) {
        if (listener == null || viewer == null)
            return;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("practiceId", practiceId);
                params.put("sessionId", viewer.getKey());
                String response = DWHttpRequest.retrieve(HttpUtil.getUrl("https://eva.practice-service.example/api/practice/statis", true) + "?" + HttpUtil.createQueryString(params), 5000, "sessionId=" + viewer.getKey());
                if (response == null) return;
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        JSONObject datas = new JSONObject(result.getString("datas"));
                        JSONObject practice = datas.getJSONObject("practice");
                        PracticeStatisInfo statisInfo = new PracticeStatisInfo(practice);
                        // onPracticStatis fires only on success; failures and JSON errors end
                        // silently.
                        listener.onPracticStatis(statisInfo);
                    }
                } catch (JSONException e) {
                }
                ThreadPoolManager.getInstance().cancel(this);
            }
        });
    }

    /**
     * 获取实时练习排行榜信息
     *
     * @param viewer
     * @param listener
     * @param practiceId
     */
    public void getPracticeRanking(final Viewer viewer, final DWLiveListener listener, final String practiceId) {
        if (listener == null || viewer == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("practiceId", practiceId);
                params.put("sessionId", viewer.getKey());
                String response = DWHttpRequest.retrieve(HttpUtil.getUrl("http://eva.practice-service.example/api/practice/ranking", true) + "?" + HttpUtil.createQueryString(params), 5000, "sessionId=" + viewer.getKey());
                if (response == null) return;
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        JSONObject datas = new JSONObject(result.getString("datas"));
                        JSONObject practice = datas.getJSONObject("practice");
                        String id = practice.getString("id");
                        // The ranking keeps the practice id read from the response, not the
                        // practiceId that was requested.
                        PracticeRankInfo rankInfo = new PracticeRankInfo(id);
                        JSONArray rankinfos = practice.getJSONArray("ranking");
                        // Each ranking entry becomes a ViewerRankInfo with viewer id, name and
                        // cost time, appended in the order the server returns them.
                        for (int i = 0; i < rankinfos.length(); i++) {
                            JSONObject rankinfo = rankinfos.getJSONObject(i);
                            ViewerRankInfo viewerRankInfo = new ViewerRankInfo(rankinfo.getString("viewerId"),
                                    rankinfo.getString("viewerName"), rankinfo.getInt("costTime"));
                            rankInfo.addRandkInfo(viewerRankInfo);
                        }
                        // The callback fires only after every entry parsed; one malformed entry
                        // discards the whole ranking through the swallowed JSONException.
                        listener.onPracticRanking(rankInfo);
                    }
                } catch (JSONException e) {
                }
                ThreadPoolManager.getInstance().cancel(this);
            }
        });
    }
}
