/*
 * Builds join, pusher, play and heartbeat events as key/value maps and hands them to CCLogManager.
 * Callers run init first, then setBaseData with the room and app ids, and reportLogin fills in the
 * user id from the login response. Most reports are posted to a main-thread handler. Play and
 * heartbeat maps first go to a single-thread executor, which resolves the CDN host to IPs and
 * sends the map back to the handler, where the message's what value picks the log call. Timestamps
 * from startLogin and startConnect feed the et fields.
 */
package com.bokecc.sdk.mobile.live.util.report;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.common.application.ApplicationData;
import com.bokecc.common.log.CCLogManager;
import com.bokecc.common.log.base.ELog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ReportLogUtils {

    private final String TAG = ReportLogUtils.class.getSimpleName();

    private String appKey;
    private String roomId;
    private String userId;
    private String appId;

    private static ReportLogUtils instance;

    private ReportLogUtils() {

    }

    /**
     * Creates the shared instance lazily on the first call, and every report method works on this
     * one object's fields.
     */
    public static ReportLogUtils getInstance() {
        if (instance == null) {
            instance = new ReportLogUtils();
        }
        return instance;
    }

    /**
     * When false, reportJoin, reportPusher, reportStartPlay and reportHeartbeat return without
     * logging. The field is public, so callers toggle it directly.
     */
    public boolean isReport = true;

    /**
     * Bound to the main looper, so posted Runnables and messages from getIp all read the fields
     * and call CCLogManager on the main thread. The message's obj carries a params map: what 1
     * comes from reportHeartbeat, 3 from reportStartPlay, and 2 does nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    CCLogManager.getInstance().log((HashMap<String, Object>) msg.obj);//heart
                    break;
                case 2:

                    break;
                case 3:
                    CCLogManager.getInstance().log((HashMap<String, Object>) msg.obj);//play
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A single worker thread, so getIp's DNS lookups run off the main thread, one at a time, in
     * the order they were submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Returns a fresh map each call with the fixed business code and the current userid and appid.
     * These values are null until setBaseData and reportLogin have set them.
     */
    private HashMap<String, Object> baseParams() {
        HashMap<String, Object> baseParamsMap = new HashMap<>();
        baseParamsMap.put("business", "2001");
        baseParamsMap.put("userid", userId);
        baseParamsMap.put("appid", appId);
        return baseParamsMap;
    }

    /**
     * Wraps the payload as JSON with a data key, left out when data is null or empty, plus the
     * current time. For example, "x" gives data "x" and time now. Returns null only if building
     * the JSON throws.
     */
    private String buildData(String data) {

        try {
            JSONObject jsonObject = new JSONObject();

            if (!TextUtils.isEmpty(data)) {
                jsonObject.put("data", data);
            }
            jsonObject.put("time", System.currentTimeMillis());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Must run before any report: it caches the app version name, initialises ApplicationData and
     * sets up CCLogManager with the business code and the given key.
     */
    public void init(String key, Application application) {
        appKey = key;
        Versions.name(application);
        ApplicationData.getInstance().init(application);
        CCLogManager.getInstance().init("2001", appKey);
    }

    public interface Type {
        int LIVE = 0;
        int REPLAY = 1;
    }

    /**
     * Sent in the code field. reportPusher treats SOCKET_RECONNECT_FAIL and FAIL as a new connect
     * attempt.
     */
    public interface Code {
        int SUCCESS = 200;
        int FAIL = 400;
        int SOCKET_RECONNECT_FAIL = 402;
        int SOCKET_DISCONNECTL = 404;
        int SOCKET_FIVE_FAIL = 405;
        int PASSWORD_ERROR = 403;
    }

    public interface Event {
        String JOIN = "join";
        String PLAY = "play";
        String PAGE = "page";
        String PUSHER = "pusher";
        String HEARTBEAT = "heartbeat";
    }

    public interface PlayType {
        int AUDIO = 0;
        int VIDEO = 1;
    }

    /**
     * Stores the room, app and scene, then pushes fresh base params to CCLogManager. Their userid
     * is whatever reportLogin last set, or null.
     */
    public void setBaseData(String roomId, String appId, int sceneType) {

        this.roomId = roomId;
        this.appId = appId;
        this.sceneType = sceneType;

        CCLogManager.getInstance().setBaseInfo(baseParams());
    }


    /*--------------------------------reportJoin start--------------------------*/

    private long loginStartTime; // 登录开始时间
    /**
     * Set by startConnect, and reportPusher measures its et from it.
     */
    private long connectStartTime;
    /**
     * Counts reconnect attempts across reportPusher calls until destroy resets it.
     */
    private int retryCount;

    private int sceneType;

    /**
     * Call this before login so the join event's et measures login time. reportJoin clears the
     * value to 0 after each log.
     */
    public void startLogin() {
        loginStartTime = System.currentTimeMillis();
    }

    /**
     * Posted to the main thread so the field reads and the loginStartTime reset happen there.
     */
    private void reportJoin(final int code, final String data) {
        if (!isReport)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> paramsMap = baseParams();
                paramsMap.put("event", Event.JOIN);
                paramsMap.put("code", code);
                paramsMap.put("roomid", roomId);
                paramsMap.put("et", System.currentTimeMillis() - loginStartTime);
                paramsMap.put("scene_type", sceneType);
                paramsMap.put("data", buildData(data));

                CCLogManager.getInstance().log(paramsMap);
                loginStartTime = 0;
            }
        });
    }

    /**
     * Parses the login response on the main thread. On success it copies datas.viewer.id into
     * userId and refreshes base info. It then reports a join with 200, with 403 when msg is the
     * password-error text, or with 400 otherwise. Missing keys or bad JSON are caught and logged
     * through ELog, and no join is reported.
     */
    public void reportLogin(final String result) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty result reports FAIL but does not return, so the parse below still
                    // runs on it.
                    if (TextUtils.isEmpty(result)) {
                        ReportLogUtils.getInstance().reportJoin(Code.FAIL, "result is null");
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    String msg = jsonObject.getString("msg");

                    if (success) {
                        userId = new JSONObject(result).getJSONObject("datas")
                                .getJSONObject("viewer")
                                .getString("id");
                    }
                    CCLogManager.getInstance().setBaseInfo(baseParams());

                    if (!success) {
                        if (msg.equals("密码错误"))
                            ReportLogUtils.getInstance().reportJoin(Code.PASSWORD_ERROR, msg);
                        else
                            ReportLogUtils.getInstance().reportJoin(ReportLogUtils.Code.FAIL, msg);
                    } else {
                        ReportLogUtils.getInstance().reportJoin(Code.SUCCESS, "");
                    }
                }catch (Exception e){
                    ELog.e(TAG, String.format("reportLogin Exception:%s",e.toString()));
                }

            }
        });
    }

    /**
     * Reports a failed join carrying the error text, posted to the handler like the other join
     * paths.
     */
    public void reportLoginError(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportLogUtils.getInstance().reportJoin(ReportLogUtils.Code.FAIL, error);
            }
        });
    }

    public void startConnect() {
        connectStartTime = System.currentTimeMillis();
    }

    public void retryConnect() {
        retryCount++;
    }

    public void reportPusher(final int code, final String data) {
        // Runs on the caller's thread. A FAIL or SOCKET_RECONNECT_FAIL code restarts the connect
        // timer and bumps retryCount before logging, so et is near 0 for those and retry counts
        // this attempt. For example, two reconnect failures log retry 1, then 2.
        if (code == ReportLogUtils.Code.SOCKET_RECONNECT_FAIL || code == ReportLogUtils.Code.FAIL) {
            startConnect();
            retryConnect();
        }
        // The counters above change even when reporting is off.
        if (!isReport)
            return;
        HashMap<String, Object> paramsMap = baseParams();
        paramsMap.put("event", Event.PUSHER);
        paramsMap.put("code", code);
        paramsMap.put("retry", retryCount);
        paramsMap.put("data", buildData(data));
        paramsMap.put("et", System.currentTimeMillis() - connectStartTime);
        paramsMap.put("roomid", roomId);
        paramsMap.put("liveid", roomId);
        paramsMap.put("scene_type", sceneType);

        CCLogManager.getInstance().log(paramsMap);
    }

    /**
     * cdn, retry and et come from the caller. The map is finished in getIp with nodeip and logged
     * through message 3.
     */
    public void reportStartPlay(final int code, final String cdn, final int retry, final long et, final String data) {
        if (!isReport)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> paramsMap = baseParams();
                paramsMap.put("event", Event.PLAY);
                paramsMap.put("code", code);
                paramsMap.put("cdn", cdn);
                paramsMap.put("retry", retry);
                paramsMap.put("et", et);
                paramsMap.put("roomid", roomId);
                paramsMap.put("liveid", roomId);
                paramsMap.put("data", buildData(data));
                paramsMap.put("scene_type", sceneType);

                getIp(cdn, paramsMap, 3);
            }
        });
    }

    /**
     * Logs a heartbeat with a fixed heartinter of 60 and stall figures supplied by the caller. The
     * map goes through getIp and comes back as message 1.
     */
    public void reportHeartbeat(final String cdn, final long blockDuration,
                                final long blockTimes, final int num, final int playerStatus, final long liveStartTime, final String data) {
        if (!isReport)
            return;
        handler.post(new Runnable() {
            public void run() {
                HashMap<String, Object> paramsMap = baseParams();
                paramsMap.put("event", Event.HEARTBEAT);
                paramsMap.put("code", Code.SUCCESS);
                paramsMap.put("roomid", roomId);
                paramsMap.put("liveid", roomId);
                paramsMap.put("cdn", cdn);

                paramsMap.put("heartinter", 60);
                paramsMap.put("blockduration", blockDuration);
                paramsMap.put("blocktimes", blockTimes);
                paramsMap.put("num", num);
                paramsMap.put("playerstatus", playerStatus);
                paramsMap.put("livestarttime", liveStartTime);
                paramsMap.put("scene_type", sceneType);
                paramsMap.put("data", buildData(data));

                getIp(cdn, paramsMap, 1);
            }
        });
    }

    /**
     * Clears the room, user and app ids and the retry count. sceneType, the timers, appKey and
     * isReport are kept, and CCLogManager's base info is not refreshed.
     */
    public void destroy() {
        roomId = null;
        userId = null;
        appId = null;
        retryCount = 0;
    }

    /**
     * Resolves address to all its IPs on the executor thread and joins them with commas, so two
     * addresses give "a,b". It then sends the map back to the handler as message what. An unknown
     * host is printed and leaves the array empty, so nodeip is an empty string and the report is
     * still sent.
     */
    public void getIp(final String address, final HashMap<String, Object> paramsMap, final int what) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                InetAddress[] addressArray = new InetAddress[0];
                try {
                    addressArray = InetAddress.getAllByName(address);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < addressArray.length; i++) {
                    if (i != 0) {
                        buffer.append(",");
                    }
                    buffer.append(addressArray[i].getHostAddress());
                }

                String nodeIp = buffer.toString();

                Message message = handler.obtainMessage(what);
                // The map is written on the worker thread and read on the main thread only after
                // sendMessage.
                paramsMap.put("nodeip", nodeIp);
                message.obj = paramsMap;
                handler.sendMessage(message);
            }
        });
    }

    /*--------------------------------reportJoin end---------------------------*/
}
