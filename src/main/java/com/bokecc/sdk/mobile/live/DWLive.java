/*
 * Runs a viewer's session in a live room through one shared instance. startLogin sends the login
 * request on a pool thread and stores room, template, viewer and pusher data in fields. start then
 * requests the play address in one pool task while a second task loads history and room documents
 * and opens a socket.io connection. Incoming socket events go to the handler objects, the
 * registered DWLiveListener, the doc view and the punch callback, and preparePlayerAsync applies
 * ijkplayer options using the play info, source index, quality and play mode. Login parameters
 * must be set before startLogin, and login must finish before start, since most later steps read
 * roomInfo, viewer and templateInfo.
 */
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.message.NetMsg;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LiveInfo;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.PlayInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.PunchAction;
import com.bokecc.sdk.mobile.live.pojo.PunchCommitRespone;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.RoomDocInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.VideoUrlBean;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.rtc.CCRTCRender;
import com.bokecc.sdk.mobile.live.rtc.RtcClient;
import com.bokecc.sdk.mobile.live.socket.SocketChatHandler;
import com.bokecc.sdk.mobile.live.socket.SocketEventHandler;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;
import com.bokecc.sdk.mobile.live.socket.SocketIOPool;
import com.bokecc.sdk.mobile.live.socket.SocketPracticeHandler;
import com.bokecc.sdk.mobile.live.socket.SocketQaHandler;
import com.bokecc.sdk.mobile.live.socket.SocketQuestionnaireHandler;
import com.bokecc.sdk.mobile.live.socket.SocketRoomHandler;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;
import com.bokecc.sdk.mobile.live.util.SPUtil;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.bokecc.sdk.mobile.live.util.VersionReportHelper;
import com.bokecc.sdk.mobile.live.util.report.ReportLogUtils;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * All session state sits in fields of one object: login results, socket handlers, player, document
 * view and RTC client. Socket callbacks, pool-thread tasks and main-thread posts all read and
 * write these fields, so changing when one of them is set or cleared affects every path that reads
 * it.
 */
public class DWLive {

    /**
     * 日志使用的tag
     */
    final static String LOG_TAG = DWLive.class.getSimpleName();

    /**
     * Created lazily by getInstance and never cleared in this class. onDestroy releases views and
     * listeners but leaves roomInfo, viewer and playInfo in place on the same instance.
     */
    private static DWLive instance;

    /**
     * Set by setDWLivePlayParams. fetchQuestionnaire and the practice calls return early while it
     * is null, and initSockIO passes it to each new RtcClient.
     */
    Context context;

    /**
     * Set to PLAYING right after prepareAsync, and to PREPARING when the server reports status 1
     * or 2. It is exposed through getPlayStatus and onLiveStatus.
     */
    PlayStatus playStatus = PlayStatus.PREPARING;

    /**
     * SOUND makes preparePlayerAsync load the audio-only URL instead of the video URL. onDestroy
     * resets it to VIDEO and pushes that value to the player.
     */
    private PlayMode playMode = PlayMode.VIDEO;
    /**
     * Copied into each new SocketRoomHandler by startSocketTask. changePageTo refuses to act while
     * this is NORMAL_MODE.
     */
    private DocModeType docModeType = DocModeType.NORMAL_MODE;

    /**
     * Selects the line used for pusher URLs, play URLs, the host list and history pages. No method
     * in this class changes it from true.
     */
    boolean useMainLine = true;

    /**
     * Read only by preparePlayerAsync, so a change made through setMediaCodec takes effect at the
     * next prepare.
     */
    private boolean mediaCodecEnabled = false;

    /**
     * Passed to PlayInfo.getPlayUrl together with the source index to pick the stream. setQuality
     * re-prepares the player at once.
     */
    private int quality;

    /**
     * Index into the host list of the current line. changePlaySource checks it against that list's
     * size; setPlaySourceIndex does not.
     */
    private int playSourceIndex = 0;

    /**
     * The login reply's fileProcess value. When it is empty or "0", the document URL carries
     * waterMark=0. Otherwise it carries this value plus the viewer key, room id and user id.
     */
    private String fileProcessStatus;

    /**
     * Non-null only between initSockIO and disconnectSocket. The send methods pass it to the
     * handlers as it is at the time of the call.
     */
    private Socket socket;

    /**
     * All six socket handlers are created again on every startSocketTask. Before the first start
     * they are null, and the send and fetch methods that need them return without effect.
     */
    private SocketEventHandler socketEventHandler;

    private SocketChatHandler socketChatHandler;

    private SocketQaHandler socketQaHandler;

    private SocketRoomHandler socketRoomHandler;

    private SocketPracticeHandler socketPracticeHandler;

    private SocketQuestionnaireHandler socketQuestionnaireHandler;

    // rtc
    RtcClient rtcClient;
    /**
     * The listener and both renderers are given to the RtcClient built in initSockIO, so
     * setRtcClientParameters must run before start for them to reach it. requestRtcConnect and
     * disConnectApplySpeak also report errors directly through this listener.
     */
    private RtcClient.RtcClientListener rtcClientListener;
    private SurfaceViewRenderer surfaceViewRenderer;
    private CCRTCRender ccrtcRender;

    /**
     * The login room id. It is also the default socket namespace when the login reply has no
     * pusher object.
     */
    private String roomId;
    private String userId;
    /**
     * Filled from the login reply, then kept current by announcementListener, which sets it to an
     * empty string when the announcement is withdrawn.
     */
    private String announcement;

    private RoomInfo roomInfo;

    private LiveInfo liveInfo;

    private Viewer viewer;

    TemplateInfo templateInfo;

    private PublishInfo publishInfo;

    /**
     * Starts as primaryPusherUrl after each login. initSockIO connects to this address, and the
     * error and disconnect reports include it.
     */
    String currentPusherUrl;

    /**
     * Built at login next to the primary URL. No method in this class switches currentPusherUrl to
     * it.
     */
    String primaryPusherUrl;

    String backupPusherUrl;

    /**
     * Built from the play-address reply. preparePlayerAsync and changePlaySource do nothing while
     * it is null.
     */
    PlayInfo playInfo;

    /**
     * Room documents keyed by doc id. parseRoomDocJsonObject rebuilds it, changePageTo looks pages
     * up in it, and onDestroy clears it.
     */
    private HashMap<String, RoomDocInfo> roomDocInfos;

    /**
     * Holds the page-change, animation and draw history collected by parseHistoryInfoJsonObject.
     * It is handed to the doc view once, after which showHistoryDocData sets it back to null.
     */
    private JSONObject historyPayload;

    /**
     * socketError, socketConnected, firstConnectError and reconnecting together decide which
     * status code the connection listeners report. onDestroy resets all four.
     */
    private boolean socketError = false;

    boolean socketConnected = false;

    private boolean firstConnectError = false;


    private boolean reconnecting = false;

    /**
     * Query parameters for the login request, rebuilt from scratch on every setDWLiveLoginParams
     * call.
     */
    private Map<String, String> loginParams = new HashMap<>();

    DocView docView;

    private DocWebView docWebView;

    DWLivePlayer player;

    private DWLiveLoginListener loginListener;

    DWLiveListener dwLiveListener;

    private Timer refreshTimer; //定时器，定时获取房间人数、老师在线状态

    private TimerTask refreshTimerTask; //定时器task

    /**
     * Kept so that a second startLogin cancels a login that is still waiting in the pool.
     */
    private Runnable loginRunnable;

    /**
     * Used to post play-address handling to the main thread, where the player is configured.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when the server reports status 1 and cleared on status 0 in processPlayStatus.
     */
    boolean streamWaiting = false;

    /**
     * Ids of the questions asked by the current viewer. It is rebuilt on each history-question
     * parse so that parseHistoryAnswers can keep private answers to those questions.
     */
    private ArrayList<String> questionIds;

    /**
     * Reports code 200 and sets firstConnectError. As a result, any connect error after one
     * successful connect is reported as a retry failure.
     */
    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ELog.i(LOG_TAG, "socket: onConnect success");
            ReportLogUtils.getInstance().reportPusher(200, null);
            socketConnected = true;
            firstConnectError = true;
            reconnecting = false;
        }
    };

    /**
     * Reports 400 for the first connect error and 402 for each later one. For example, a fresh
     * session that fails twice reports 400 and then 402, and a session that has connected once
     * reports 402 on its next failure.
     */
    private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            reconnecting = false;
            socketConnected = false;
            if (!firstConnectError) {
                ELog.i(LOG_TAG, "socket:onConnectError 首次失败");
                firstConnectError = true;
                ReportLogUtils.getInstance().reportPusher(400, null);
            } else {
                ELog.i(LOG_TAG, "socket:onConnectError 重试失败");
                ReportLogUtils.getInstance().reportPusher(402, null);
            }
        }
    };

    /**
     * Reports 400 with the current pusher URL and sets socketError. If the connection was live,
     * this flag suppresses the 404 report of the disconnect that follows.
     */
    private Emitter.Listener onErrorListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            ELog.i(LOG_TAG, "socket:socket onError");
            ReportLogUtils.getInstance().reportPusher(400, currentPusherUrl);
            socketError = true;
        }
    };

    /**
     * A disconnect takes one of three paths. One caused by initSockIO replacing the socket is
     * skipped. One after an error on a live connection is only logged. Any other disconnect
     * reports 404 with the pusher URL.
     */
    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

            // initSockIO sets reconnecting just before closing the old socket, so that deliberate
            // disconnect is neither reported nor treated as a network loss.
            if (reconnecting) {
                ELog.i(LOG_TAG, "socket:onDisconnect 重试不上报");
                reconnecting = false;
                socketConnected = false;
                return;
            }

            if (socketConnected && socketError) {
                ELog.i(LOG_TAG, "socket:onDisconnect 断网不上报 isConnect = " + socketConnected
                        + "  isError = " + socketError);
            } else {
                ReportLogUtils.getInstance().reportPusher(404,
                        currentPusherUrl);
                ELog.i(LOG_TAG, "socket:onDisconnect 上报");
            }

            // Both flags are cleared, so a later disconnect is judged only by events on the next
            // connection.
            socketError = false;
            socketConnected = false;
        }
    };

    /**
     * These five listeners are built with this instance. registerSocketListeners attaches them to
     * reconnect_failed, authorized, draw, publish_stream and end_stream, and attaches draw only
     * when a DocView is set.
     */
    private Emitter.Listener reconnectFailedListener = new ReconnectFailedListener(this);

    private Emitter.Listener authorizedListener = new AuthorizedListener(this);

    private Emitter.Listener drawListener = new PdfMessageListener(this);

    private Emitter.Listener publishStreamListener = new PublishStreamListener(this);

    private Emitter.Listener endStreamListener = new StreamEndListener(this);

    /**
     * The action "release" stores the new text and reports isClear false. Any other action clears
     * the text and reports isClear true. A missing action, or a release without announcement text,
     * throws and returns before the listener hears anything, leaving the stored announcement
     * unchanged.
     */
    private Emitter.Listener announcementListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            ELog.i(LOG_TAG, "onAnnouncement...");
            if (args[0] == null) {
                ELog.e(LOG_TAG, "onAnnouncement args is null ");
                return;
            }
            boolean isClear = false;
            final String jsonString = (String) args[0];
            if (TextUtils.isEmpty(jsonString)) {
                ELog.i(LOG_TAG, "onAnnouncement jsonString is null");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if ("release".equals(jsonObject.getString("action"))) {
                    announcement = jsonObject.getString("announcement");
                } else {
                    isClear = true;
                    announcement = "";
                }
            } catch (JSONException e) {
                ELog.e(LOG_TAG, String.format("onAnnouncement %s", e.toString()));
                return;
            }
            if (dwLiveListener != null) {
                dwLiveListener.onAnnouncement(isClear, announcement);
            }
        }
    };

    /**
     * Builds a START_PUNCH action from whichever of punchId, expireTime and remainDuration are
     * present, leaving absent ones unset, and passes it to punchCallback. A remainDuration that is
     * not an integer drops the whole event.
     */
    private Emitter.Listener startPunchListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            ELog.i(LOG_TAG, "onStartPunch...");
            if (args[0] == null) {
                ELog.e(LOG_TAG, "onStartPunch args is null ");
                return;
            }
            final String jsonString = (String) args[0];
            if (TextUtils.isEmpty(jsonString)) {
                ELog.i(LOG_TAG, "onStartPunch jsonString is null");
                return;
            }
            PunchAction punchAction;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                punchAction = new PunchAction();
                if (jsonObject.has("punchId")) {
                    punchAction.setId(jsonObject.getString("punchId"));
                }
                if (jsonObject.has("expireTime")) {
                    punchAction.setExpireTime(jsonObject.getString("expireTime"));
                }
                if (jsonObject.has("remainDuration")) {
                    punchAction.setRemainDuration(jsonObject.getInt("remainDuration"));
                }
                punchAction.setType(PunchAction.Action.START_PUNCH);
            } catch (JSONException e) {
                ELog.e(LOG_TAG, String.format("onStartPunch %s", e.toString()));
                return;
            }
            if (punchCallback != null) {
                punchCallback.onSuccess(punchAction);
            }
        }
    };

    /**
     * Parses the same fields as startPunchListener but tags the action STOP_PUNCH. The callback
     * tells start from stop only by the action type.
     */
    private Emitter.Listener stopPunchListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            ELog.i(LOG_TAG, "onStopPunch...");
            if (args[0] == null) {
                ELog.e(LOG_TAG, "onStopPunch args is null ");
                return;
            }
            final String jsonString = (String) args[0];
            if (TextUtils.isEmpty(jsonString)) {
                ELog.i(LOG_TAG, "onStopPunch jsonString is null");
                return;
            }
            PunchAction punchAction;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                punchAction = new PunchAction();
                if (jsonObject.has("punchId")) {
                    punchAction.setId(jsonObject.getString("punchId"));
                }
                if (jsonObject.has("expireTime")) {
                    punchAction.setExpireTime(jsonObject.getString("expireTime"));
                }
                if (jsonObject.has("remainDuration")) {
                    punchAction.setRemainDuration(jsonObject.getInt("remainDuration"));
                }
                punchAction.setType(PunchAction.Action.STOP_PUNCH);
            } catch (JSONException e) {
                ELog.e(LOG_TAG, String.format("onStopPunch %s", e.toString()));
                return;
            }
            if (punchCallback != null) {
                punchCallback.onSuccess(punchAction);
            }
        }
    };


    /**
     * Sets the stored viewer's name from the event text and ignores an empty name. This is the
     * only place in the class that changes the viewer name; changeNickName only emits the request.
     */
    private Emitter.Listener changeNicknameListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            if (args[0] == null) {
                ELog.e(LOG_TAG, "onNickNameChange args is null ");
                return;
            }
            String nickName = args[0].toString();
            if (TextUtils.isEmpty(nickName)) {
                return;
            }
            viewer.setName(nickName);
        }
    };

    /**
     * Receives start and stop actions from the socket and the START_PUNCH result of
     * querySignStatus. It is set through setPunchCallback.
     */
    private BaseCallback<PunchAction> punchCallback;

    /**
     * Private, so the single instance comes only from getInstance.
     */
    private DWLive() {
        ELog.d(LOG_TAG, "DWLive init");
    }


    /**
     * 获取DWLive单例对象（同一时间只能有一个对象正常运行）
     *
     * @return {@link DWLive}
     */
    public static DWLive getInstance() {
        // Creates the instance on the first call and returns that same object on every later call.
        if (instance == null) {
            instance = new DWLive();
        }
        return instance;
    }

    /**
     * 请求房间登录
     */
    private void requestLogin() throws JSONException, DWLiveException {
        // Closes any socket from an earlier session before the new login replaces the pusher URLs
        // that socket was opened with.
        disconnectSocket();

        // loginParams must already hold userid and roomid from setDWLiveLoginParams.
        String url = "https://view.csslcloud.net/api/room/login?" + HttpUtil.createQueryString(loginParams);
        ELog.e(LOG_TAG, "[-->start<--] login...");
        String result = DWHttpRequest.retrieve(url, 5000);
        // A null reply is thrown as LOGIN_FAILED. A non-null reply is passed to the reporter first
        // and then parsed.
        if (result != null) {
            ELog.i(DWLive.class, "[-->end<--] login");
            ReportLogUtils.getInstance().reportLogin(result);
            // Only NullPointerException from parsing is handled here. JSONException and
            // DWLiveException from parseLoginJson propagate to startLogin, which reports them to
            // the login listener.
            try {
                parseLoginJson(result);
            } catch (NullPointerException e) {
                ReportLogUtils.getInstance().reportLoginError(result);
                if (loginListener != null) {
                    loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAILED, "登陆失败"));
                }
            }
        } else {
            ELog.e(DWLive.class, "login failed, result is null.");
            throw new DWLiveException(ErrorCode.LOGIN_FAILED, "登录失败");
        }
    }

    private void parseLoginJson(String result) throws JSONException, DWLiveException {
        JSONObject jsonObject = new JSONObject(result);
        // A msg key must exist even on success, or getString throws. When success is false, the
        // throw at the end carries this server message as LOGIN_FAILED.
        boolean success = jsonObject.getBoolean("success");
        String message = jsonObject.getString("msg");
        if (success) {
            // room, template, viewer and pusherNode are required, because org.json's getJSONObject
            // throws JSONException when a key is missing. live, fileProcess, publishInfo,
            // announcement and pusher are read only when present.
            JSONObject datasJsonObject = jsonObject.getJSONObject("datas");
            if (datasJsonObject != null) {
                // 房间信息，如果该信息获取失败，则认为登录失败
                JSONObject roomJsonObject = datasJsonObject.getJSONObject("room");

                // roomInfo is assigned before the remaining keys are read, so a login that fails
                // later in parsing can still leave it set, and getRoomInfo then returns it.
                roomInfo = new RoomInfo(roomJsonObject);
                // 模板信息
                JSONObject templateJsonObject = datasJsonObject.getJSONObject("template");
                templateInfo = new TemplateInfo(templateJsonObject);
                //直播信息
                if (datasJsonObject.has("live")) {
                    JSONObject liveObject = datasJsonObject.getJSONObject("live");
                    liveInfo = new LiveInfo(liveObject);
                }
                //文档处理状态
                if (datasJsonObject.has("fileProcess")) {
                    fileProcessStatus = datasJsonObject.getString("fileProcess");
                }

                // 观看者信息
                JSONObject viewerJsonObject = datasJsonObject.getJSONObject("viewer");
                viewer = new Viewer(viewerJsonObject);

                // 发布信息
                if (datasJsonObject.has("publishInfo")) {
                    publishInfo = new PublishInfo(datasJsonObject.getJSONObject("publishInfo"));
                }

                // 公告信息
                if (datasJsonObject.has("announcement")) {
                    announcement = datasJsonObject.getString("announcement");
                }

                // socket.io
                JSONObject pusherNode = datasJsonObject.getJSONObject("pusherNode");
                // The namespace defaults to the room id and is replaced by pusher.nsp when the
                // reply includes a pusher object.
                String namespace = roomId;
                if (datasJsonObject.has("pusher")) {
                    JSONObject pusherObject = datasJsonObject.getJSONObject("pusher");
                    if (pusherObject != null) {
                        namespace = pusherObject.getString("nsp");
                    }
                }
                // Both URLs come from the same node, viewer and namespace and differ only in the
                // primary or backup key. The socket always starts on the primary.
                primaryPusherUrl = SocketIOHelper.getPusherUrl(pusherNode, viewer, useMainLine, "primary", namespace);
                backupPusherUrl = SocketIOHelper.getPusherUrl(pusherNode, viewer, useMainLine, "backup", namespace);
                currentPusherUrl = primaryPusherUrl;

                // 跑马灯
                if (roomInfo.getOpenMarquee() == 1 && viewer.getMarquee() == null) {
                    // A default marquee is created only when the room enables marquees and the
                    // viewer brought none. The viewer name is JSON-quoted before it is embedded.
                    String defaultText = Marquee.getDefault(JSONObject.quote(viewer.getName()));
                    Marquee marquee = new Marquee(defaultText);
                    viewer.setMarquee(marquee);
                }

                SPUtil.getInstance().put("sessionId", viewer == null ? "" : viewer.getKey());
                SPUtil.getInstance().put("userId", userId);
                SPUtil.getInstance().put("roomId", roomId);
                ELog.i(LOG_TAG, "login success, data parse finished");
                //登录回调
                if (loginListener != null) {
                    // onLogin runs on the thread that executes loginRunnable, not on the main
                    // thread, and only after every login field above has been set.
                    loginListener.onLogin(templateInfo, viewer, roomInfo, publishInfo);
                }
            } else {
                throw new JSONException("datas is null");
            }
        } else {
            throw new DWLiveException(ErrorCode.LOGIN_FAILED, message);
        }
    }

    /**
     * 初始化主要的任务
     */
    void startSocketTask(final boolean useHistory) {
        // The handlers are created on the calling thread before the pool task runs, so
        // registerSocketListeners inside initSockIO always finds them non-null.
        ReportLogUtils.getInstance().startConnect();
        socketChatHandler = new SocketChatHandler();
        socketEventHandler = new SocketEventHandler();
        socketQaHandler = new SocketQaHandler();
        socketQuestionnaireHandler = new SocketQuestionnaireHandler();
        socketPracticeHandler = new SocketPracticeHandler();
        socketRoomHandler = new SocketRoomHandler();
        // Carries over a mode that changeDocModeType set before this start.
        socketRoomHandler.setDocModeType(docModeType);

        // History and documents are fetched before the socket opens. Any exception, including a
        // failed history request, skips initSockIO and reaches the listener as
        // CONNECT_SERVICE_FAILED.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (useHistory) {
                        getHistoryInfo();
                        getRoomDoc();
                    }
                    ELog.i(LOG_TAG, "start init socket...");
                    initSockIO();
                } catch (Exception e) {
                    ELog.e(LOG_TAG, "executeInitSocketTask：" + e.getLocalizedMessage());
                    if (dwLiveListener != null) {
                        dwLiveListener.onException(new DWLiveException(ErrorCode.CONNECT_SERVICE_FAILED,
                                "连接服务器异常"));
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread, posted from parsePlayPathJsonObject. Status 0 reports onStreamStart
     * and prepares from the live edge. Status 1 reports PREPARING and a non-final stream end.
     * Status 2 reports a final stream end without onLiveStatus. Status 3 and any other value only
     * log.
     */
    private void processPlayStatus(PlayInfo playInfo) throws IOException {
        switch (playInfo.getStatus()) {
            case 0:
                //播放
                if (dwLiveListener != null) {
                    dwLiveListener.onStreamStart();
                }
                ELog.i(LOG_TAG, "processPLayStatus:playing");
                streamWaiting = false;
                preparePlayerAsync(0);
                break;
            case 1:
                //准备中
                ELog.i(LOG_TAG, "processPLayStatus:preparing");
                playStatus = PlayStatus.PREPARING;
                if (dwLiveListener != null) {
                    dwLiveListener.onLiveStatus(playStatus);
                }
                // While streamWaiting is set, restartVideo does nothing. Status 0 clears it.
                streamWaiting = true;
                if (dwLiveListener != null) {
                    dwLiveListener.onStreamEnd(false);
                }
                break;
            case 2:
                //结束
                ELog.i(LOG_TAG, "processPLayStatus:finish");
                // Status 2 leaves streamWaiting as it was, so whether restartVideo works
                // afterwards depends on the status seen before it.
                playStatus = PlayStatus.PREPARING;
                if (dwLiveListener != null) {
                    dwLiveListener.onStreamEnd(true);
                }
                break;
            case 3:
                ELog.i(LOG_TAG, "processPLayStatus:over watcher");
                break;
        }
    }

    /**
     * Needs a logged-in viewer, because each question's asker id is compared with
     * getViewer().getId() to fill questionIds.
     */
    private List<Question> parseHistoryQuestions(JSONArray jsonArrayQuestion) throws JSONException {
        List<Question> questions = new ArrayList<>();
        questionIds = new ArrayList<>();

        for (int i = 0; i < jsonArrayQuestion.length(); i++) {
            Question question = new Question();
            question.setHistoryQuestion((JSONObject) jsonArrayQuestion.get(i));
            questions.add(question);
            if (getViewer().getId().equals(question.getQuestionUserId())) {
                questionIds.add(question.getId());
            }
        }

        return questions;
    }

    /**
     * Public answers are always kept. A private answer (isPrivate 1) is kept only when its
     * encryptId is one of this viewer's question ids. For example, a private answer tied to q7
     * survives only if the viewer asked q7. Every entry must carry isPrivate and encryptId.
     */
    private List<Answer> parseHistoryAnswers(JSONArray jsonArrayAnswer) throws JSONException {
        List<Answer> answers = new ArrayList<>();

        for (int i = 0; i < jsonArrayAnswer.length(); i++) {
            int isPrivate = jsonArrayAnswer.getJSONObject(i).getInt("isPrivate");
            String encryptId = jsonArrayAnswer.getJSONObject(i).getString("encryptId");
            if (isPrivate != 1 || (isPrivate == 1 && questionIds.contains(encryptId))) {
                Answer answer = new Answer();
                answer.setHistoryAnswer((JSONObject) jsonArrayAnswer.get(i));
                answers.add(answer);
            }
        }
        return answers;
    }

    private void notifyHistoryQuestionAnswer(List<Question> questions, List<Answer> answers) {
        if (dwLiveListener != null) {
            dwLiveListener.onHistoryQuestionAnswer(questions, answers);
        }
    }

    /**
     * seek is the start offset in seconds passed by startPlayedBackPlay, and 0 plays live. The
     * method returns silently unless playInfo, roomInfo and player are all set.
     */
    private void preparePlayerAsync(int seek) throws IOException {
        ELog.i(LOG_TAG, "preparePlayerAsync:" + seek);
        if (playInfo == null) {
            ELog.e(LOG_TAG, "playInfo is null,please call start() first");
            return;
        }
        if (getRoomInfo() == null) {
            ELog.e(LOG_TAG, "roomInfo is null,please call startLogin() first");
            return;
        }
        if (player == null) {
            ELog.e(LOG_TAG, "player is not set");
            return;
        }

        String currentPlayUrl;
        // With no room delay, the play URL follows useMainLine. With a delay, the main-line
        // argument is always false.
        if (getRoomInfo().getDelayTime() == 0) {
            currentPlayUrl = playInfo.getPlayUrl(getRoomInfo().getMultiQuality() == 1, useMainLine,
                    playSourceIndex, quality);
        } else {
            currentPlayUrl = playInfo.getPlayUrl(getRoomInfo().getMultiQuality() == 1, false,
                    playSourceIndex, quality);
        }
        if (currentPlayUrl == null) {
            ELog.e(LOG_TAG, "currentPlayUrl is null,please call start() first");
            return;
        }

        Map<String, String> queryParams = new LinkedHashMap<>();
        // A positive seek adds wsStreamTimeREL and tells the listener the stream is being played
        // back. For example, seek 120 appends a wsStreamTimeREL=120 query after "?". A zero or
        // negative seek plays live and reports isPlayedBack false.
        if (seek > 0) {
            queryParams.put("wsStreamTimeREL", String.valueOf(seek));
            if (dwLiveListener != null) {
                dwLiveListener.isPlayedBack(true);
            }
        } else {
            if (dwLiveListener != null) {
                dwLiveListener.isPlayedBack(false);
            }
        }
        if (queryParams.size() > 0) {
            currentPlayUrl += "?" + HttpUtil.createQueryString(queryParams);
        }
        try {
            // The player is reset before options and the data source are applied, so the same
            // player can be re-prepared after source, quality or mode changes.
            player.reset();
            // Hardware decoding options are added only when setMediaCodec(true) was called before
            // this prepare.
            if (mediaCodecEnabled) {
                player.native_profileBegin("libijkplayer.so");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L); // 开启 mediacodec
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L); // 开启 mediacodec 自动旋转
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L); // 开启 mediacodec 处理分辨率变更
            }

            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L); // 为下面进行sws优化
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L); //播放速度调整
            // fastplay模式
            if (getRoomInfo().getDelayTime() == 0) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0L);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0L);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
            } else {
                // delay模式
                final int maxCachedDuration = getRoomInfo().getDelayTime() * 1000;
                // The cache cap is the room delay times 1000, with a floor of 3000. For example,
                // delay 2 gives 3000 and delay 5 gives 5000.
                player.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "max_cached_duration",
                        Math.max(maxCachedDuration, 3000)
                );
            }

            player.setVolume(1f, 1f);

            // Sound mode loads the audio URL for the current source and skips the host retry flag.
            // Video mode converts the chosen play URL with getPlayerRtmpUrl before setting it.
            if (playMode == PlayMode.SOUND) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 20000L);
                player.setDataSource(playInfo.getAudioPlayUrl(playSourceIndex));
            } else {
                if (getRoomInfo().getDelayTime() == 0) {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 2000000L);
                } else {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 2000000L);
                }
                String url = HttpUtil.getPlayerRtmpUrl(currentPlayUrl);
                player.setDataSource(url);
                // 设置该线路重试标志
                List<VideoUrlBean> hostList = playInfo.getHost(useMainLine);
                if (hostList.size() > playSourceIndex) {
                    hostList.get(playSourceIndex).setRetry(true);
                }
            }
            // PLAYING is reported as soon as preparation starts, before the player signals that it
            // is prepared.
            player.prepareAsync();
            playStatus = PlayStatus.PLAYING;
            if (dwLiveListener != null) {
                dwLiveListener.onLiveStatus(playStatus);
            }
        } catch (IllegalStateException e) {
            ELog.e(LOG_TAG, "catch IllegalStateException crash, when try to play");
        }
    }

    /**
     * 开始房间人数定时器
     */
    final void startRoomUserCountTimer() {
        // Cancels any earlier timer and task first so only one polling loop runs. The new loop
        // sends user-count and teacher-count requests at once and then every 15 seconds on the
        // Timer's thread.
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (socketRoomHandler != null) {
                    socketRoomHandler.sendRoomUserCount(socket);
                    socketRoomHandler.sendRoomTeacherCount(socket);
                }
            }
        };
        refreshTimer.schedule(refreshTimerTask, 0, 15 * 1000);
    }

    /**
     * Called from stop. The cancelled timer and task stay referenced until the next
     * startRoomUserCountTimer replaces them.
     */
    private void cancelTimers() {
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }


    /**
     * 初始化socket.io
     */
    private void initSockIO() throws Exception {
        // An existing socket is closed with reconnecting set, so its disconnect event is not
        // reported as 404.
        if (socket != null) {
            reconnecting = true;
            disconnectSocket();
            socket = null;
        }

        // Without a pusher URL from login, nothing connects, and the error reaches only a listener
        // that is already set.
        if (currentPusherUrl == null) {
            if (dwLiveListener != null) {
                ELog.e(LOG_TAG, "currentPusher is null please login first");
                dwLiveListener.onException(new DWLiveException(ErrorCode.CONNECT_SERVICE_FAILED,
                        "连接服务器失败"));
            }
            return;
        }
        ELog.i(LOG_TAG, "initSockIO");
        // The socket comes from SocketIOPool with the shared options. A null result is reported
        // the same way as a missing URL.
        socket = SocketIOPool.getSocketIO(currentPusherUrl, SocketIOHelper.getDWOptions());
        if (socket == null) {
            if (dwLiveListener != null) {
                ELog.e(LOG_TAG, "get socket is null ");
                dwLiveListener.onException(new DWLiveException(ErrorCode.CONNECT_SERVICE_FAILED,
                        "连接服务器失败"));
            }
            return;
        }
        // A new RtcClient is built for every socket, using the context, RTC listener and renderers
        // as they are at this moment.
        rtcClient = new RtcClient(context, rtcClientListener, socket, viewer, surfaceViewRenderer, ccrtcRender);
        registerSocketListeners();
    }

    /**
     * Every listener is attached before the connect() call at the end, so no event that arrives
     * right after connecting is missed. The handlers receive dwLiveListener, templateInfo and
     * viewer as they are when this runs.
     */
    private void registerSocketListeners() {
        // 注册socket相关事件
        socket.on("connect", onConnectListener);
        socket.on("connect_error", onConnectErrorListener);
        socket.on("disconnect", onDisconnectListener);
        socket.on("reconnect_failed", reconnectFailedListener);
        socket.on("error", onErrorListener);

        socket.on("authorized", authorizedListener);

        // 直播结束的相关事件注册
        socket.on("publish_stream", publishStreamListener);
        socket.on("end_stream", endStreamListener);

        // 公告
        socket.on("announcement", announcementListener);

        //改名
        socket.on("change_nickname", changeNicknameListener);

        // 互动签到
        socket.on("start_punch", startPunchListener);
        socket.on("stop_punch", stopPunchListener);

        // 房间人数、老师上下线事件
        socketRoomHandler.registRoomUserCountListener(dwLiveListener, socket);
        socketRoomHandler.registerRoomTeacherCountListener(dwLiveListener, socket);
        // 重要信息
        socketRoomHandler.registInformationListener(dwLiveListener, socket);
        // 公告信息
        socketRoomHandler.registNotificationListener(dwLiveListener, socket);

        // 禁播相关事件
        socketRoomHandler.registBanStreamListener(dwLiveListener, socket);
        socketRoomHandler.registUnbanStreamListener(dwLiveListener, socket);

        // 文档连接的相关事件
        if (docView != null) {
            // Document events are attached only when a DocView was set before this call.
            socket.on("draw", drawListener);
            socketRoomHandler.registPageChangeListener(context, socket, dwLiveListener, templateInfo, docView, useMainLine);
            socketRoomHandler.registPageAnimationListener(socket, templateInfo, docView);
        }

        // 注册踢出房间的事件
        socketRoomHandler.registKickOutListener(this, dwLiveListener, socket);
        // 注册播报消息的事件
        socketRoomHandler.registBroadcastMsgListener(socket, dwLiveListener);
        // 注册播报消息动作类事件
        socketRoomHandler.registBroadcastMsgActionListener(socket, dwLiveListener);

        // 注册切换播放源事件
        socketRoomHandler.registSwitchSourceListener(dwLiveListener, socket);
        // 注册房间设置
        socketRoomHandler.registRoomSettingListener(rtcClient, dwLiveListener, socket);

        // 注册问答相关的事件
        socketQaHandler.registQuestionListener(dwLiveListener, socket, templateInfo);
        socketQaHandler.registPublishQuestionListener(dwLiveListener, socket, templateInfo);
        socketQaHandler.registAnswerListener(dwLiveListener, socket, templateInfo, viewer);

        // 注册聊天相关的事件
        socketChatHandler.registPublicChatMessageListener(dwLiveListener, socket,
                templateInfo);
        socketChatHandler.registChatMessageStatusListener(dwLiveListener, socket,
                templateInfo);
        socketChatHandler.registCustomMessageListener(dwLiveListener, socket);
        socketChatHandler.registPrivateChatListener(dwLiveListener, socket,
                templateInfo);
        socketChatHandler.registPrivateChatSelfListener(dwLiveListener, socket,
                templateInfo);
        socketChatHandler.registSilenceUserChatMessageListener(
                dwLiveListener, socket, templateInfo);
        socketChatHandler.registBanChatMessageListener(dwLiveListener, socket,
                templateInfo);
        socketChatHandler.registUnBanChatMessageListener(dwLiveListener,
                socket, templateInfo);
        socketChatHandler.registerBanDeleteChatMessageListener(dwLiveListener,
                socket, templateInfo);

        //注册签到、投票、抽奖相关的事件
        socketEventHandler.registRollCallListener(dwLiveListener, socket);
        socketEventHandler.registStartVoteListener(dwLiveListener, socket);
        socketEventHandler.registStopVoteListener(dwLiveListener, socket);
        socketEventHandler.registVoteResultListener(dwLiveListener, socket);
        socketEventHandler.registStartLotteryListener(dwLiveListener, socket);
        socketEventHandler.registStopLotteryListener(dwLiveListener, socket);
        socketEventHandler.registWinLotteryListener(dwLiveListener, socket, viewer);
        socketEventHandler.registPrizeSendListener(dwLiveListener, socket);

        //注册在线问卷相关的事件
        socketQuestionnaireHandler.registQuestionnaireListener(dwLiveListener, socket, useMainLine, viewer);
        socketQuestionnaireHandler.registQuestionnaireStopListener(dwLiveListener, socket);
        // 注册外部问卷
        socketQuestionnaireHandler.registExeternalQuestionnaireListener(dwLiveListener, socket, useMainLine, viewer);
        socketQuestionnaireHandler.registQuestionnaireStatisListener(dwLiveListener, socket, useMainLine, viewer);

        //注册课堂练习相关的事件
        socketPracticeHandler.registPracticePublishListener(dwLiveListener, socket, viewer);
        socketPracticeHandler.registPracticeStopListener(dwLiveListener, socket);
        socketPracticeHandler.registPracticeCloseListener(dwLiveListener, socket);

        //注册rtc相关事件
        socket.on("accept_speak", rtcClient.onAcceptSpeak);
        socket.on("speak_peer_list", rtcClient.onSpeakPeerList);
        socket.on("speak_message", rtcClient.onSpeakMessage);
        socket.on("speak_disconnect", rtcClient.onSpeakDisconnect);
        socket.on("speak_disconnect_third_party", rtcClient.onSpeakDisconnectThird);

        socket.connect();
    }

    /**
     * 终止了SocketIO
     */
    private void disconnectSocket() {
        // Disconnects, tells SocketIOPool to drop its socket and clears the field. The resulting
        // disconnect event then goes through onDisconnectListener and its flags like any other.
        if (socket != null) {
            socket.disconnect();
            ELog.i(LOG_TAG, "disconnectSocketIO.");
            SocketIOPool.disConnectSocket();
            socket = null;
        }
    }

    /**
     * 构建直播信息
     */
    final void updateLiveInfo() {

        // Without liveInfo from login nothing changes. Otherwise the start time becomes the
        // current local time in year-month-day hours:minutes:seconds form, and the duration resets
        // to 0.
        if (liveInfo == null) {
            ELog.e(LOG_TAG, "updateLiveInfo liveInfo is null please call start first");
            return;
        }
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = simpleDateFormat.format(date);
        liveInfo.setLiveStartTime(dateString);
        liveInfo.setLiveDuration(0);
    }

    /**
     * isLowLatency adds lowlatency=1 to the request. startPlayInternal passes true when the room
     * has no delay.
     */
    void requestPlayRtmpUrl(boolean isLowLatency) throws JSONException, IOException, DWLiveException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("userid", userId);
        queryParams.put("roomid", roomId);
        if (isLowLatency) {
            queryParams.put("lowlatency", "1");
        }
        String url = "https://zeus.csslcloud.net/api/rtmp/play?" + HttpUtil.createQueryString(queryParams);
        ELog.i(LOG_TAG, "[-->start<--] get play rtmp url. isLowLatency = " + isLowLatency);
        String result = DWHttpRequest.retrieve(url, 5000);
        // A null reply throws GET_PLAY_URL_FAILED. A non-null reply is parsed on this same pool
        // thread.
        if (result != null) {
            ELog.i(LOG_TAG, "[-->end<--] get play rtmp url success");
            parsePlayPathJsonObject(result);
        } else {
            ELog.e(LOG_TAG, "[-->end<--] get play rtmp url failed.");
            throw new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败");
        }
    }

    private void parsePlayPathJsonObject(String result) throws JSONException, DWLiveException {
        JSONObject jsonObject = new JSONObject(result);
        // The reply needs result "OK", an upid string and a live object; otherwise a JSONException
        // or GET_PLAY_URL_FAILED is thrown.
        if ("OK".equals(jsonObject.getString("result"))) {
            jsonObject.getString("upid");
            JSONObject liveObject = jsonObject.getJSONObject("live");
            playInfo = new PlayInfo();
            playInfo.init(liveObject);
            // Player work is posted to the main thread. With no player set, neither the play
            // status nor the sign-in status is processed.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.setPlayInfo(playInfo);
                        player.setFirstPlay(true);
                        try {
                            processPlayStatus(playInfo);
                        } catch (IOException e) {
                            ELog.e(LOG_TAG, String.format(Locale.getDefault(), "processPLayStatus error %s", e.toString()));
                        }
                        querySignStatus(viewer.getKey());
                    }
                }
            });
        } else {
            ELog.e(LOG_TAG, "parsePlayPathJsonObject，resultString is not == ok， result = " + result);
            throw new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败");
        }
    }

    /**
     * 获取历史消息
     */
    private void getHistoryInfo() throws JSONException, DWLiveException {
        // Without a viewer this returns without throwing, so startSocketTask still goes on to
        // fetch documents and open the socket.
        if (viewer == null) {
            ELog.e(LOG_TAG, "viewer is null please call login first");
            return;
        }

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("userid", userId);
        queryParams.put("roomid", roomId);
        queryParams.put("key", viewer.getKey());
        String url = "https://view.csslcloud.net/api/view/info?" + HttpUtil.createQueryString(queryParams);
        ELog.i(LOG_TAG, "getHistoryInfo start");
        String result = DWHttpRequest.retrieve(url, 5000);
        // An empty or null reply throws GET_HISTORY_FAILED, which makes startSocketTask stop
        // before the socket is opened.
        if (!TextUtils.isEmpty(result)) {
            ELog.i(LOG_TAG, "getHistoryInfo end");
            parseHistoryInfoJsonObject(result);
        } else {
            ELog.e(LOG_TAG, "getHistoryInfo，result == null");
            throw new DWLiveException(ErrorCode.GET_HISTORY_FAILED, "获取历史信息失败");
        }
    }

    private void parseHistoryInfoJsonObject(String result) throws JSONException, DWLiveException {
        JSONObject jsonObject = new JSONObject(result);

        boolean success = jsonObject.getBoolean("success");
        String message = jsonObject.getString("msg");

        if (success) {
            JSONObject jsonObjectDatas = jsonObject.getJSONObject("datas");
            JSONObject jsonObjectMeta = jsonObjectDatas.getJSONObject("meta");
            String isPublishing = jsonObjectMeta.getString("isPublishing");
            // When the room is not publishing, no history is delivered and the document view
            // receives nothing.
            if (!"1".equals(isPublishing)) {
                ELog.d(LOG_TAG, "parseHistoryInfoJsonObject isPublishing:" + isPublishing);
                return;
            }

            if (jsonObjectMeta.has("broadcast")) {
                parseHistoryBroadcast(jsonObjectMeta.getJSONArray("broadcast"));
            }

            // Questions are parsed before answers because parseHistoryAnswers reads the
            // questionIds that question parsing fills.
            List<Question> questions = null;
            if (jsonObjectMeta.has("question")) {
                questions = parseHistoryQuestions(jsonObjectMeta.getJSONArray("question"));
            }
            if (jsonObjectMeta.has("answer")) {
                List<Answer> answers = parseHistoryAnswers(jsonObjectMeta.getJSONArray("answer"));
                // History questions reach the listener only when an answer array is present and at
                // least one question was parsed. They are sent together with the filtered answers.
                if (questions != null && questions.size() > 0) {
                    notifyHistoryQuestionAnswer(questions, answers);
                }
            }

            if (jsonObjectMeta.has("chatLog")) {
                parseHistoryChat(jsonObjectMeta.getJSONArray("chatLog"));
            }

            // A fresh payload is built on each parse, and only the keys present in the reply are
            // added to it.
            historyPayload = new JSONObject();

            // 如果加载了全局文档信息，则进行处理
            if (jsonObjectMeta.has("pageChange")) {
                // The page-change array goes into the payload and also reports its last page
                // through onPageChange right away.
                JSONArray pageChange = jsonObjectMeta.getJSONArray("pageChange");
                historyPayload.put("pageChange", pageChange);
                parseHistoryPageChange(pageChange);
            }
            if (jsonObjectMeta.has("animation")) {
                historyPayload.put("animation", jsonObjectMeta.getJSONArray("animation"));
            }
            if (jsonObjectMeta.has("draw")) {
                historyPayload.put("draw", jsonObjectMeta.getJSONArray("draw"));
            }

            showHistoryDocData();
            ELog.d(LOG_TAG, "live history data parse finished.");
        } else {
            ELog.e(LOG_TAG, "parseHistoryInfoJsonObject error:" + message);
            throw new DWLiveException(ErrorCode.GET_HISTORY_FAILED, message);
        }
    }

    /**
     * Only the last page change counts. Width and height default to 0 when absent. A JSON error
     * after pageInfo was created still reports whatever had been parsed into it.
     */
    private void parseHistoryPageChange(JSONArray jsonArray) {
        PageInfo pageInfo = null;
        int width = 0;
        int height = 0;
        try {
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(jsonArray.length() - 1);
                Log.d(LOG_TAG, "historyPageChange: " + jsonObject.toString());
                pageInfo = new PageInfo();
                pageInfo.setHistoryPageInfo(jsonObject, useMainLine);
                if (jsonObject.has("width")) {
                    width = jsonObject.getInt("width");
                }
                if (jsonObject.has("height")) {
                    height = jsonObject.getInt("height");
                }
            }
        } catch (JSONException e) {
            ELog.e(LOG_TAG, String.format("historyPageChange:%s", e.toString()));
        }
        if (dwLiveListener != null && pageInfo != null) {
            dwLiveListener.onPageChange(pageInfo.getDocId(), pageInfo.getDocName(), pageInfo.getPageIndex(), pageInfo.getTotalPage(), width, height);
        }
    }

    private void parseHistoryBroadcast(JSONArray jsonArrayBroadcasts) {
        // A null or empty array reports nothing. A parse error keeps the messages read before it
        // and reports those.
        if ((jsonArrayBroadcasts == null) || (jsonArrayBroadcasts.length() <= 0)) {
            return;
        }
        ArrayList<BroadCastMsg> broadCastMsgArrayList = new ArrayList<BroadCastMsg>();
        try {
            for (int i = 0; i < jsonArrayBroadcasts.length(); i++) {
                broadCastMsgArrayList.add(new BroadCastMsg(
                        jsonArrayBroadcasts.getJSONObject(i)));
            }
        } catch (JSONException e) {
            ELog.e(LOG_TAG, "parseHistoryBroadcast error");
        }

        if (dwLiveListener != null && broadCastMsgArrayList.size() > 0) {
            dwLiveListener.onHistoryBroadcastMsg(broadCastMsgArrayList);
        }
    }

    private void parseHistoryChat(JSONArray jsonArrayChat) throws JSONException {
        // 如果全局聊天区关闭则不处理
        String chatViewStr = templateInfo.getChatView();
        // A template chat view of "0" suppresses chat history entirely. Unlike the broadcast
        // parser, a bad chat entry throws out of this method, which stops the rest of history
        // handling and the socket start.
        if ("0".equals(chatViewStr)) {
            return;
        }

        if (jsonArrayChat != null && jsonArrayChat.length() != 0) {
            ArrayList<ChatMessage> chatMessages = new ArrayList<>();

            for (int i = 0; i < jsonArrayChat.length(); i++) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setHistoryChat(jsonArrayChat.getJSONObject(i));
                chatMessages.add(chatMessage);
            }
            if (dwLiveListener != null) {
                dwLiveListener.onHistoryChatMessage(chatMessages);
            }
        }
    }

    private void showHistoryDocData() {
        // 如果文档控件为空，或socket句柄为空，则取消展示
        if (docView == null) {
            // History documents need both a DocView and a room handler. If either is missing, the
            // payload is kept but not shown.
            ELog.e(LOG_TAG, "show history data error. reason: mDocView == null");
            return;
        }
        if (socketRoomHandler == null) {
            ELog.e(LOG_TAG, "show history data error. reason: socketRoomHandler == null");
            return;
        }

        // 保存历史推流信息
        if (historyPayload != null) {
            // The room handler receives the same history string as the view. The payload is then
            // dropped so it is shown only once.
            socketRoomHandler.setHistoryDocChangeInfo(historyPayload.toString());
            docView.showHistoryDocData(historyPayload.toString());
            historyPayload = null;
        }

    }

    /**
     * Runs after history on the socket-task thread. A missing reply is only logged and leaves
     * roomDocInfos as it was.
     */
    private void getRoomDoc() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("roomid", roomId);
        queryParams.put("userid", userId);
        String url = "https://view.csslcloud.net/api/room/docs?" + HttpUtil.createQueryString(queryParams);
        String result = DWHttpRequest.retrieve(url, 5000);
        if (!TextUtils.isEmpty(result)) {
            parseRoomDocJsonObject(result);
        } else {
            ELog.e(LOG_TAG, "getRoomDoc result is null");
        }
    }

    // 解析获取房间文档信息
    private void parseRoomDocJsonObject(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            // A false success reports DOC_LOAD_FAILED, but parsing still continues. The map is
            // replaced before datas is read, so a reply without datas leaves an empty map. When a
            // doc id repeats, the last entry wins.
            boolean success = jsonObject.getBoolean("success");

            String msg = "room doc get failed";
            if (jsonObject.has("msg")) {
                msg = jsonObject.getString("msg");
            }
            if (!success && dwLiveListener != null) {
                dwLiveListener.onException(new DWLiveException(ErrorCode.DOC_LOAD_FAILED, msg));
            }

            if (!success) {
                ELog.e(LOG_TAG, "parseRoomDocJsonObject，msg:" + msg);
            }

            roomDocInfos = new HashMap<String, RoomDocInfo>();

            JSONObject jsonObjectDatas = jsonObject.getJSONObject("datas");

            JSONArray jsonArray = jsonObjectDatas.getJSONArray("docs");

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                RoomDocInfo roomDocInfo = new RoomDocInfo(jsonArray.getJSONObject(i));
                roomDocInfos.put(roomDocInfo.getDocId(), roomDocInfo);
            }
        } catch (JSONException e) {
            ELog.e(LOG_TAG, String.format(Locale.getDefault(), "parseRoomDocJsonObject:%s", e.toString()));
        }
    }

    private void requestRtcConnect(RtcClient.RtcConnectType connectType) {
        // RTC requests need a connected socket. Otherwise the RTC listener receives
        // CONNECT_SERVICE_FAILED, so that listener must already be set.
        if (socket == null || !socket.connected()) {
            rtcClientListener.onSpeakError(new DWLiveException(ErrorCode.CONNECT_SERVICE_FAILED, "连接服务器异常"));
            return;
        }
        rtcClient.startRtcConnect(connectType);
    }

    /**
     * 设置DWLive房间登录所需参数，该接口请于{@link #startLogin()}之前调用
     *
     * @param listener 用于登录监听的{@link DWLiveLoginListener}对象
     * @param param    用于登录验证的{@link LoginInfo}对象
     */
    public void setDWLiveLoginParams(DWLiveLoginListener listener, LoginInfo param) {
        // Clears the old parameters first, then returns on a null LoginInfo, leaving no parameters
        // but the previous listener and ids. Empty room or user ids are only logged. Optional
        // viewer fields are added only when non-empty, and version information is appended last.
        if (loginParams != null) {
            loginParams.clear();
        }
        if (param == null) {
            Log.e(LOG_TAG, "login info is null...");
            return;
        }

        if (TextUtils.isEmpty(param.getRoomId()) || TextUtils.isEmpty(param.getUserId())) {
            ELog.e(LOG_TAG, "roomid or userid is empty...");
        }
        this.loginListener = listener;
        this.roomId = param.getRoomId();
        this.userId = param.getUserId();
        if (loginParams == null) {
            loginParams = new HashMap<>();
        }
        loginParams.put("userid", param.getUserId());
        loginParams.put("roomid", param.getRoomId());
        if (param.getViewerName() != null && !param.getViewerName().isEmpty()) {
            loginParams.put("viewername", param.getViewerName());
        }
        if (param.getViewerToken() != null && !param.getViewerToken().isEmpty()) {
            loginParams.put("viewertoken", param.getViewerToken());
        }
        if (param.getViewerCustomUa() != null && !param.getViewerCustomUa().isEmpty()) {
            loginParams.put("viewercustomua", param.getViewerCustomUa());
        }
        if (param.getViewerCustomInfo() != null && !param.getViewerCustomInfo().isEmpty()) {
            loginParams.put("viewercustominfo", param.getViewerCustomInfo());
        }
        if (param.getGroupId() != null && !param.getGroupId().isEmpty()) {
            loginParams.put("groupid", param.getGroupId());
        }
        // 附加版本信息
        VersionReportHelper.appendLiveVersionInfo(loginParams);
    }

    /**
     * 开始房间登录
     */
    public void startLogin() {
        // Needs a login listener. Any login still queued from an earlier call is cancelled,
        // reporting is reset to this room and user, and requestLogin runs on the pool.
        if (loginListener == null) {
            ELog.e(DWLive.class, "live login listener == null");
            return;
        }
        if (loginRunnable != null) {
            ThreadPoolManager.getInstance().cancel(loginRunnable);
        }
        ReportLogUtils.getInstance().setBaseData(roomId, userId, 0);
        ReportLogUtils.getInstance().startLogin();
        loginRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    requestLogin();
                } catch (JSONException e) {
                    // 登录失败，系统级原因登录失败
                    ReportLogUtils.getInstance().reportLoginError("login failed");
                    // JSON errors, including missing required login keys, produce an extra error
                    // report and reach the listener as LOGIN_FAILED.
                    ELog.e(LOG_TAG, "login failed ");
                    if (loginListener != null) {
                        loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAILED,
                                "登陆失败"));
                    }
                } catch (DWLiveException e) {
                    // LOGIN_FAILED exceptions skip the extra error report. Any other error code is
                    // reported before reaching the listener.
                    if (e.getErrorCode() != ErrorCode.LOGIN_FAILED) {
                        ReportLogUtils.getInstance().reportLoginError("login failed");
                    }
                    ELog.e(LOG_TAG, "login failed");
                    if (loginListener != null) {
                        loginListener.onException(e);
                    }
                }
            }
        };
        ThreadPoolManager.getInstance().execute(loginRunnable);
    }

    /**
     * 设置DWLive播放器
     *
     * @param player {@link DWLivePlayer}对象
     */
    public void setDWLivePlayer(DWLivePlayer player) {
        // The player is marked as a first play. It receives dwLiveListener only if
        // setDWLivePlayParams ran before, so that call should come first.
        this.player = player;
        player.setFirstPlay(true);
        if (dwLiveListener != null) {
            this.player.setLiveListener(dwLiveListener);
        }
    }

    /**
     * 设置DWLive文档展示布局
     *
     * @param docView {@link DocView}对象
     */
    public void setDWLivePlayDocView(DocView docView) {
        // The view is stored even before login, so a later socket start can wire document events.
        // The web framework is loaded only when login has produced a template whose pdfView is
        // "1".
        this.docView = docView;
        if (this.docView == null) {
            ELog.e(LOG_TAG, "setReplayDocView failed mDocView == null");
            return;
        }
        if (templateInfo == null) {
            ELog.d(LOG_TAG, "templateInfo is null please call login first ");
            return;
        }
        if (!templateInfo.hasDoc()) {
            ELog.i(LOG_TAG, "TemplateInfo Doc is not available");
        }
        if (templateInfo != null && "1".equals(templateInfo.getPdfView())) {
            docWebView = this.docView.getWebView();
            ImageView imageView = this.docView.getImageView();
            imageView.setVisibility(View.GONE);
            // The URL carries the room's display mode and the current time in milliseconds, so
            // each load gets a distinct address.
            String url = URLConstant.BASE_DP_URL + roomInfo.getDocumentDisplayMode()
                    + "&t=" + System.currentTimeMillis();

            // The watermark is off when fileProcess is empty or "0". Otherwise the value is passed
            // with the viewer key, room id and user id.
            if (TextUtils.isEmpty(fileProcessStatus) || fileProcessStatus.equals("0")) {
                url += "&waterMark=0";
            } else {
                url += "&waterMark=" + fileProcessStatus + "&token=" + viewer.getKey() + "&type=1&roomId=" + roomId + "&acountId=" + userId;
            }

            this.docView.loadDpFramework(url);
            this.docView.setDocFitWidth(isDocFitWidth());
            docView.setDocModeType(docModeType);
        }
    }

    /**
     * 设置DWLive播放参数（事件监听及上下文）
     *
     * @param dwLiveListener DWLive事件监听，如聊天、问答等通知
     * @param context        上下文
     */
    public void setDWLivePlayParams(DWLiveListener dwLiveListener, Context context) {
        // The engine's context takes priority. The caller's application context is used only when
        // the engine has none.
        this.context = DWLiveEngine.getInstance().getContext();
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        this.dwLiveListener = dwLiveListener;
    }

    public void setDWLivePlayParams(DWLiveListener dwLiveListener, Context context, DocView docView, DWLivePlayer player) {
        setDWLivePlayParams(dwLiveListener, context);
        if (docView != null) {
            setDWLivePlayDocView(docView);
        }
        if (player != null) {
            setDWLivePlayer(player);
        }
    }

    /**
     * 开始播放
     * <p>
     * 该接口请于{@link #setDWLiveLoginParams(DWLiveLoginListener,
     * LoginInfo)}等接口后调用
     *
     * @param surface 视频或者音频的展示层
     */
    public void start(Surface surface) {
        // A null surface is ignored, and playback starts on whatever surface the player already
        // has.
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
        start();
    }

    /**
     * 开始播放
     * <p>
     * 该接口请于{@link #setDWLiveLoginParams(DWLiveLoginListener,
     * LoginInfo)}等接口后调用
     */
    public void start() {
        // Registration is checked first, so repeated starts do not register twice for network
        // events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startPlayInternal(true);
    }

    void startPlayInternal(final boolean useHistory) {
        // A missing listener only triggers a warning, but a missing roomInfo stops everything. The
        // play-address request and the socket task run as separate pool tasks, so neither waits
        // for the other.
        if (dwLiveListener == null) {
            ELog.w(LOG_TAG, "dwLiveListener未设置，聊天、问答等回调事件将不被触发");
        }

        if (getRoomInfo() == null) {
            ELog.e(LOG_TAG, "roomInfo is null, please login first");
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ELog.i(LOG_TAG, "....start...");
                try {
                    requestPlayRtmpUrl(getRoomInfo().getDelayTime() == 0);
                } catch (JSONException e) {
                    ELog.e(LOG_TAG, "getPlayRtmpUrl error,JSONException：" + e.getLocalizedMessage());
                    if (dwLiveListener != null) {
                        dwLiveListener.onException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED,
                                "获取播放地址失败"));
                    }
                } catch (IOException e) {
                    ELog.e(LOG_TAG, "getPlayRtmpUrl error,IOException：" + e.getLocalizedMessage());
                    if (dwLiveListener != null) {
                        dwLiveListener.onException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED,
                                "获取播放地址失败"));
                    }
                } catch (DWLiveException e) {
                    ELog.e(LOG_TAG, "getPlayRtmpUrl error,IOException：" + e.getLocalizedMessage());
                    if (dwLiveListener != null) {
                        dwLiveListener.onException(e);
                    }
                }

            }
        });
        startSocketTask(useHistory);
    }

    /**
     * 销毁播放
     */
    public void stop() {
        // The order matters. disConnectApplySpeak emits on the socket, so it must run before
        // disconnectSocket closes it. The player is stopped first, and the polling timer is
        // cancelled before the socket goes away.
        ELog.i(LOG_TAG, "stop...");
        if (player != null) {
            player.stop();
        }
        if (rtcClient != null) {
            rtcClient.dispose();
            rtcClient.cancelTimer();
        }
        disConnectApplySpeak();
        disConnectSpeak();
        cancelTimers();
        disconnectSocket();
    }

    /**
     * 销毁sdk内部引用变量
     */
    public void onDestroy() {
        ELog.i(LOG_TAG, "onDestroy");
        // Does not call stop, so the socket is closed only if stop ran earlier.
        EventBus.getDefault().unregister(this);

        if (rtcClient != null) {
            rtcClient.destroy();
        }

        if (roomDocInfos != null) {
            roomDocInfos.clear();
        }

        ThreadPoolManager.getInstance().destroy();

        dwLiveListener = null;
        surfaceViewRenderer = null;
        ccrtcRender = null;
        context = null;
        rtcClientListener = null;

        if (socketRoomHandler != null) {
            socketRoomHandler.setVideoMainNULL();
        }

        if (docView != null) {
            // Pending messages on the view's handler are removed before release, so none of them
            // run against a released view.
            if (docView.getHandler() != null) {
                docView.getHandler().removeCallbacksAndMessages(null);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView mDocWebView = docView.getWebView();
                if (mDocWebView != null) {
                    mDocWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            docView.release();
            docView = null;
        }
        // The play mode returns to VIDEO and is pushed to the player before the player's
        // live-destroy hook runs.
        playMode = PlayMode.VIDEO;

        if (player != null) {
            player.setPlayMode(playMode);
            player.setFirstPlay(false);
            player.onLiveDestroy();
        }
        System.gc();
        ReportLogUtils.getInstance().destroy();
        // The connection flags are reset so the next session's first connect error is reported as
        // 400 again.
        socketError = false;
        socketConnected = false;
        firstConnectError = false;
        reconnecting = false;
    }

    /**
     * 重新加载视频
     */
    public void reloadVideo() {
        // Acts only on a player that already has a surface. start re-runs the whole flow,
        // including history and a new socket.
        if (player != null && player.getSurface() != null) {
            start();
        }
    }

    public void restartVideo() throws IOException, DWLiveException {
        // Re-prepares from the live edge unless the server last reported status 1.
        if (!streamWaiting) {
            preparePlayerAsync(0);
        }
    }

    /**
     * A null surface leaves the player's current surface in place.
     */
    public void restartVideo(Surface surface) throws IOException, DWLiveException {
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
        restartVideo();
    }


    /**
     * 设置DocView展示方式
     *
     * @param scaleType {@link com.bokecc.sdk.mobile.live.widget.DocView.ScaleType}
     */
    public void setDocScaleType(DocView.ScaleType scaleType) {
        if (docView != null) {
            docView.setDocScaleType(scaleType);
        }
    }


    /**
     * 切换当前直播播放源
     *
     * @param index 直播播放源下标，从0开始
     */
    public void changePlaySource(int index) {
        // A missing playInfo, or an index that is negative or past the host list, is ignored
        // silently. A valid index is pushed to the player, and playback re-prepares from live.
        if (playInfo == null) {
            return;
        }

        if (index >= playInfo.getHost(useMainLine).size() || index < 0) {
            return;
        }
        playSourceIndex = index;

        if (player != null) {
            player.setCurrentPlaySourceIndex(playSourceIndex);
        }

        try {
            preparePlayerAsync(0);
        } catch (IOException e) {
            if (dwLiveListener != null) {
                dwLiveListener.onException(new DWLiveException(ErrorCode.PLAY_URL_FAILED, "播放失败"));
            }
        }
    }

    /**
     * 切换当前直播的播放模式
     *
     * @param mode 播放模式
     */
    public void changePlayMode(Surface surface, PlayMode mode) {
        // The mode is stored first, so even when streamWaiting blocks the restart, the new mode
        // applies at the next prepare.
        playMode = mode;
        try {
            restartVideo(surface);
        } catch (IOException e) {
            if (dwLiveListener != null) {
                dwLiveListener.onException(new DWLiveException(ErrorCode.PLAY_URL_FAILED, "播放失败"));
            }
        } catch (DWLiveException e) {
            if (dwLiveListener != null) {
                dwLiveListener.onException(e);
            }
        }
    }

    public void changeDocModeType(DocModeType docModeType) {
        // Setting the current mode again does nothing. Without a room handler and a DocView, the
        // mode is only stored, and startSocketTask later hands it to the next room handler.
        if (this.docModeType == docModeType) {
            return;
        }
        this.docModeType = docModeType;
        if (socketRoomHandler != null && docView != null) {
            docView.setDocModeType(docModeType);
            socketRoomHandler.changeDocModeType(docModeType, docView);
        }
    }

    /**
     * 切换文档页面，仅自由模式生效
     *
     * @param pageIndex 页码
     */
    public boolean changePageTo(String docId, int pageIndex) {
        // Works only in FREE_MODE and needs roomDocInfos from start. For example, doc d1 at page 3
        // is sent as action page_change with value docid d1, page 3, the doc name, the page src
        // and useSDK false.
        if (docModeType == DocModeType.NORMAL_MODE) {
            return false;
        }
        try {
            if (this.roomDocInfos == null) {
                ELog.e(LOG_TAG, "docInfos is null please call login start");
                return false;
            }
            RoomDocInfo roomDocInfo = this.roomDocInfos.get(docId);
            if (roomDocInfo == null) {
                return false;
            }
            if (roomDocInfo.getPages() == null) {
                return false;
            }
            RoomDocInfo.Page page = roomDocInfo.getPages().get(pageIndex);
            if (page == null) {
                return false;
            }
            JSONObject value = new JSONObject();
            value.put("docid", docId);
            value.put("fileName", roomDocInfo.getDocName());
            value.put("page", pageIndex);
            value.put("url", page.getSrc());
            value.put("useSDK", false);
            JSONObject end = new JSONObject();
            end.put("action", "page_change");
            end.put("value", value);

            // Returns true once the lookups pass, even without a DocView or after a JSON error.
            if (docView != null) {
                docView.changePage(end.toString());
            }
        } catch (JSONException e) {
            ELog.e(LOG_TAG, String.format("changePageTo:%s", e.toString()));
            return true;
        }
        return true;
    }


    /**
     * 改变PPT背景色
     *
     * @param color #FFFFFF等颜色值
     */
    public void changeDocBackgroundColor(String color) {
        // docWebView exists only after setDWLivePlayDocView has loaded the web framework.
        if (docWebView != null) {
            docWebView.setBackgroundColor(color);
        }
    }

    /**
     * 设置是否开启硬解码
     *
     * @param enable true or false
     */
    public void setMediaCodec(boolean enable) {
        mediaCodecEnabled = enable;
    }

    /**
     * 设置默认视频播放模式
     *
     * @param mode {@link PlayMode}
     */
    public void setDefaultPlayMode(PlayMode mode) {
        playMode = mode;
        if (mode != null) {
            player.setPlayMode(playMode);
        }
    }

    /**
     * 切换清晰度
     *
     * @param quality 清晰度
     */
    public void setQuality(int quality) {
        // Unlike restartVideo, this re-prepares even while streamWaiting is set.
        this.quality = quality;
        if (player != null) {
            player.setQuality(quality);
        }
        try {
            preparePlayerAsync(0);
        } catch (IOException e) {
            if (dwLiveListener != null) {
                dwLiveListener.onException(new DWLiveException(ErrorCode.PLAY_URL_FAILED, "播放失败"));
            }
        }
    }

    /**
     * Activity 在onConfigurationChanged时，调用此方法
     *
     * @param newConfig 配置项
     */
    public void docApplyNewConfig(Configuration newConfig) {
        // Only the web document layout reacts. The web view is resized only when the document does
        // not fit width.
        if (docView != null && "1".equals(templateInfo.getPdfView())) {
            docView.onConfigurationChanged(newConfig);
            if (!isDocFitWidth()) {
                if (docWebView != null) {
                    docWebView.resize();
                }
            }
        }
    }

    /**
     * 直播回看，开始播放（调用此方法前必须存在播放对象）
     *
     * @param position 播放回看对象, 单位秒
     */
    public void startPlayedBackPlay(int position) throws IOException, DWLiveException {
        // dvr limits how far back playback can start, to dvr*3600 seconds. For example, dvr 2 with
        // position 9000 seeks 7200, and position 600 seeks 600. A dvr of 0 or less does nothing,
        // and position 0 plays live.
        int dvr = roomInfo.getDvr();
        if (dvr > 0) {
            int seek;
            if (position > dvr * 3600) {
                seek = dvr * 3600;
            } else {
                seek = position;
            }
            preparePlayerAsync(seek);
        }
    }

    /**
     * Unlike changePlaySource, this does no bounds check and no re-prepare. The index is used by
     * the next prepare.
     */
    void setPlaySourceIndex(int playSourceIndex) {
        this.playSourceIndex = playSourceIndex;
    }

    /**
     * 网络恢复，则进行视频重新加载
     *
     * @param msg 监听的网络广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChange(NetMsg msg) {
        // Runs on the main thread through EventBus, and only after start has registered. It
        // restarts the play request and the socket with history, then reloads the document.
        ELog.i(LOG_TAG, "receive network connect");
        startPlayInternal(true);
        if (docView != null) {
            docView.docReload();
        }
    }

    /**
     * 获取播放状态
     *
     * @return {@link PlayStatus}
     */
    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    /**
     * 获取当前观看者
     *
     * @return {@link Viewer}
     */
    public Viewer getViewer() {
        return viewer;
    }

    /**
     * 获取房间信息
     *
     * @return {@link RoomInfo}
     */
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * 获取直播信息
     *
     * @return {@link LiveInfo}
     */
    public LiveInfo getLiveInfo() {
        return liveInfo;
    }

    /**
     * 获取房间文档信息
     *
     * @return {@link RoomDocInfo}
     */
    public HashMap<String, RoomDocInfo> getRoomDocInfos() {
        return roomDocInfos;
    }

    /**
     * 获取文档是否宽适配
     *
     * @return 是否宽适配
     */
    public boolean isDocFitWidth() {
        // Display mode 2 means fit width. Before login this returns false.
        if (roomInfo == null) {
            return false;
        } else {
            return roomInfo.getDocumentDisplayMode() == 2;
        }
    }

    /**
     * 获取模板信息
     *
     * @return {@link TemplateInfo}
     */
    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    /**
     * 获取发布信息
     *
     * @return {@link PublishInfo}
     */
    public PublishInfo getPublishInfo() {
        return publishInfo;
    }

    /**
     * 获得公告
     *
     * @return 公告
     */
    public String getAnnouncement() {
        return announcement;
    }

    /**
     * 服务器已经直播的时间
     */
    public void getLivePlayedTime() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The pool task removes itself from the pool when it finishes, whatever the
                // outcome.
                String url = "https://zeus.csslcloud.net/api/live/time?roomid=" + roomId;
                String result = DWHttpRequest.retrieve(url, 5 * 1000);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any result other than OK, or a missing time, reaches
                    // onLivePlayedTimeException instead of onLivePlayedTime.
                    String resultValue = jsonObject.getString("result");
                    if (resultValue == null) {
                        throw new DWLiveException(ErrorCode.GET_HA_BEEN_PLAY_TIME_FAILED, "获取已播放时间失败");
                    }

                    if ("OK".equals(resultValue)) {
                        // For example, a time of 100 reaches the listener as 94, and a time of 4
                        // as -1.
                        int time = jsonObject.getInt("time");
                        // 减去6秒，小于6秒时返回-1
                        time = time < 6 ? -1 : time - 6;
                        if (dwLiveListener != null) {
                            dwLiveListener.onLivePlayedTime(time);
                        }
                    } else {
                        throw new JSONException("result:fail");
                    }

                } catch (NullPointerException e) {
                    ELog.e(LOG_TAG, "房间号 = " + DWLive.getInstance().getRoomInfo().getId() + "用户id = " + DWLive.getInstance().userId + "服务器返回的数据 = " + result + "\n" + e.toString());
                    if (dwLiveListener != null) {
                        dwLiveListener.onLivePlayedTimeException(e);
                    }
                } catch (Exception e) {
                    if (dwLiveListener != null) {
                        dwLiveListener.onLivePlayedTimeException(e);
                    }
                }
                ThreadPoolManager.getInstance().cancel(this);
            }
        });
    }

    /**
     * 设置DWLive内部RTC参数
     *
     * @param clientListener  用于连麦监听的{@link RtcClient.RtcClientListener}对象
     * @param localRender     本地VideoRender
     * @param ccrtcRenderList 远端VideoRender
     */
    public void setRtcClientParameters(RtcClient.RtcClientListener clientListener, SurfaceViewRenderer localRender, CCRTCRender ccrtcRenderList) {
        // The values are only stored. The next initSockIO passes them to a new RtcClient, so an
        // RtcClient that already exists keeps the old ones.
        this.rtcClientListener = clientListener;
        this.surfaceViewRenderer = localRender;
        this.ccrtcRender = ccrtcRenderList;
    }

    /**
     * 设置DWLive内部RTC参数 {@link RtcClient.RtcClientListener}对象
     *
     * @param clientListener 用于连麦监听的
     */
    public void setRtcClientListener(RtcClient.RtcClientListener clientListener) {
        // requestRtcConnect and disConnectApplySpeak read this field directly, so for their errors
        // it takes effect at once.
        this.rtcClientListener = clientListener;
    }

    /**
     * 发起RTC连接获取视频连麦权限
     */
    public void startRtcConnect() {
        // rtcClient exists only after start has initialized a socket.
        if (rtcClient != null) {
            ELog.i(LOG_TAG, "request video rtc");
            requestRtcConnect(RtcClient.RtcConnectType.AUDIOVIDEO);
        }
    }

    /**
     * 发起RTC连接获取音频连麦权限
     */
    public void startVoiceRTCConnect() {
        if (rtcClient != null) {
            ELog.i(LOG_TAG, "申请音频连麦");
            requestRtcConnect(RtcClient.RtcConnectType.AUDIO);
        }
    }


    /**
     * 注销连麦
     */
    public void disConnectSpeak() {
        if (rtcClient != null) {
            ELog.d(LOG_TAG, "disConnectSpeak");
            rtcClient.disConnectSpeak();
        }
    }

    /**
     * 取消申请连麦
     */
    public void disConnectApplySpeak() {
        // When a socket exists, sends cancel_request_speak with the viewer id, the viewer name and
        // type audiovideo. Without a viewer nothing is sent.
        if (viewer == null) {
            Log.e(LOG_TAG, "no viewer info..");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("viewerId", viewer.getId());
            jsonObject.put("viewerName", viewer.getName());
            jsonObject.put("type", "audiovideo");
            if (socket != null) {
                socket.emit("cancel_request_speak", jsonObject.toString());
            }
        } catch (JSONException e) {
            rtcClientListener.onSpeakError(e);
        }
    }

    /**
     * 关闭摄像头
     */
    public void closeCamera() {
        // Disposes the RTC client as stop does, but without cancelling its timer.
        if (rtcClient != null) {
            rtcClient.dispose();
        }
    }

    /**
     * 移除本地渲染
     */
    public void removeLocalRender() {
        if (rtcClient != null) {
            rtcClient.removeLocalRender();
        }
    }

    /**
     * 禁播
     *
     * @param reason 禁播原因
     */
    public void notifyBanStream(String reason) {
        if (dwLiveListener != null) {
            //禁播
            dwLiveListener.onBanStream(reason);
        }
    }

    public void changeNickName(String newNickname) {
        // Only emits the request. The stored viewer name changes when a change_nickname event
        // arrives.
        if (socket == null) {
            return;
        }

        if (TextUtils.isEmpty(newNickname)) {
            return;
        }

        socket.emit("change_nickname", newNickname);
    }

    /**
     * 发送问题消息（调用前必须login成功，否则问题等事件监听将不能被触发）
     *
     * @param content 消息内容
     * @throws JSONException
     */
    public void sendQuestionMsg(String content) throws JSONException {
        // Like the other send methods, this needs a handler created by start, and before start it
        // returns silently.
        if (socketQaHandler == null) {
            return;
        }
        socketQaHandler.sendQuestionMsg(dwLiveListener,
                socket, templateInfo, viewer, content);
    }


    /**
     * 发送公聊消息
     *
     * @param content 消息内容
     */
    public void sendPublicChatMsg(String content) {
        if (socketChatHandler == null) {
            return;
        }
        socketChatHandler.sendPublicChatMsg(dwLiveListener, socket,
                templateInfo, content);
    }

    /**
     * 发送私聊消息
     *
     * @param content 消息内容
     */
    public void sendPrivateChatMsg(String content, String target) {
        if (socketChatHandler == null) {
            return;
        }
        socketChatHandler.sendPrivateChatMsg(dwLiveListener, socket,
                templateInfo, viewer, target, content);
    }

    /**
     * 发送签到信息
     */
    public void sendRollCall() {
        if (socketEventHandler == null) {
            return;
        }
        // Needs a viewer from login, whose id and name are sent.
        socketEventHandler.sendRollCall(socket, viewer.getId(), viewer.getName());
    }

    /**
     * 发送投票结果
     *
     * @param choice 答案
     */
    public void sendVoteResult(int choice) {
        if (socketEventHandler == null) {
            return;
        }
        socketEventHandler.sendVoteResult(socket, choice);
    }

    /**
     * 发送投票结果
     *
     * @param answers 答案
     */
    public void sendVoteResult(ArrayList<Integer> answers) {
        if (socketEventHandler == null) {
            return;
        }
        socketEventHandler.sendVoteResult(socket, answers);
    }

    /**
     * 问卷回答
     *
     * @param listener  回调
     * @param id        问卷id
     * @param jsonArray 回答
     */
    public void sendQuestionnaireAnswer(SocketQuestionnaireHandler.QuestionnaireListener listener, String id, String jsonArray) {
        if (socketQuestionnaireHandler == null) {
            return;
        }
        socketQuestionnaireHandler.submitQuestionnaire(listener, viewer, roomInfo, useMainLine, userId, id, jsonArray);
    }

    /**
     * 获取问卷
     */
    public void fetchQuestionnaire() {
        // Needs a context and an available network; otherwise it logs and returns.
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            Log.e(LOG_TAG, "No NetWork, Can't fetch questionnaire");
            return;
        }
        if (socketQuestionnaireHandler == null) {
            return;
        }
        socketQuestionnaireHandler.fetchQuestionnaire(dwLiveListener, useMainLine, viewer);
    }


    /**
     * 获取当前练习
     */
    public void getPracticeInformation() {
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (socketPracticeHandler == null) {
            return;
        }
        socketPracticeHandler.getRealTimePractice(dwLiveListener, viewer);
    }

    /**
     * 获取练习排行
     */
    public void getPracticeRanking(String practiceId) {
        if (socketPracticeHandler == null) {
            return;
        }
        socketPracticeHandler.getPracticeRanking(viewer, dwLiveListener, practiceId);
    }

    /**
     * 提交课堂练习回答
     */
    public void sendPracticeAnswer(String practiceId, ArrayList<String> answer) {
        // Without a context or network, the answer is dropped silently and no callback fires.
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (socketPracticeHandler == null) {
            return;
        }
        socketPracticeHandler.submitPractice(viewer, dwLiveListener, practiceId, answer);
    }

    /**
     * 获取练习统计
     */
    public void getPracticeStatis(String answer) {
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (socketPracticeHandler == null) {
            return;
        }
        socketPracticeHandler.getPracticeStatis(viewer, dwLiveListener, answer);
    }

    /**
     * 查询签到状态
     *
     * @param sessionId
     */
    public void querySignStatus(final String sessionId) {
        // Uses the viewer key as sessionId and runs on a pool thread. A null reply, or success
        // false, goes to onError, with error.message when present. isExists false or a missing
        // punch object ends quietly. A punch object becomes a START_PUNCH action for the callback.
        // A JSON error is only logged.
        HashMap<String, String> query = new HashMap<>();
        query.put("sessionId", sessionId);
        final String url = URLConstant.PUNCH_URL + "?" + HttpUtil.createQueryString(query);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ELog.d(LOG_TAG, "start query punch");
                String result = DWHttpRequest.retrieve(url, 5 * 1000);
                ELog.d(LOG_TAG, "end query punch:" + result);
                if (result == null) {
                    if (punchCallback != null) {
                        punchCallback.onError("result is null");
                    }
                    return;
                }
                PunchAction action = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = false;
                    String errorMsg = "";
                    if (jsonObject.has("success")) {
                        success = jsonObject.getBoolean("success");
                    }
                    if (!success) {
                        if (jsonObject.has("error")) {
                            JSONObject errorJson = jsonObject.getJSONObject("error");
                            if (errorJson != null && errorJson.has("message")) {
                                errorMsg = errorJson.getString("message");
                            }
                        }
                        if (punchCallback != null) {
                            punchCallback.onError(errorMsg);
                        }
                        return;
                    }
                    if (jsonObject.has("data")) {
                        boolean isExists = false;
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if (dataJson != null && dataJson.has("isExists")) {
                            isExists = dataJson.getBoolean("isExists");
                        }
                        if (!isExists) {
                            return;
                        }

                        if (dataJson.has("punch")) {
                            JSONObject punchJson = dataJson.getJSONObject("punch");
                            action = new PunchAction();
                            if (punchJson.has("id")) {
                                action.setId(punchJson.getString("id"));
                            }
                            if (punchJson.has("expireTime")) {
                                action.setExpireTime(punchJson.getString("expireTime"));
                            }
                            if (punchJson.has("remainDuration")) {
                                action.setRemainDuration(punchJson.getInt("remainDuration"));
                            }
                            action.setType(PunchAction.Action.START_PUNCH);
                        }
                    }

                } catch (JSONException e) {
                    ELog.d(LOG_TAG, String.format("query punch error:%s", result));
                }
                if (punchCallback != null && action != null) {
                    punchCallback.onSuccess(action);
                }
            }
        });
    }


    /**
     * 提交签到
     */
    public void commitPunch(String punchId, final BaseCallback<PunchCommitRespone> callback) {
        // Runs on a new thread instead of the pool, and the callbacks fire on that thread. Without
        // a viewer nothing is sent, and an empty reply is only logged with no callback.
        if (viewer == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("punchId", punchId);
        params.put("sessionId", viewer.getKey());
        final String url = URLConstant.PUNCH_COMMIT_URL + "?" + HttpUtil.createQueryString(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = DWHttpRequest.retrieve(url, 5 * 1000);
                if (TextUtils.isEmpty(result)) {
                    ELog.e(LOG_TAG, "commitPunch result is null");
                    return;
                }
                PunchCommitRespone commitRespone = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = false;
                    String errorMsg = "";
                    if (jsonObject.has("success")) {
                        success = jsonObject.getBoolean("success");
                    }
                    if (!success) {
                        if (jsonObject.has("error")) {
                            JSONObject errorJson = jsonObject.getJSONObject("error");
                            if (errorJson != null && errorJson.has("message")) {
                                errorMsg = errorJson.getString("message");
                            }
                        }
                        if (callback != null) {
                            callback.onError(errorMsg);
                        }
                        return;
                    }

                    // A successful reply produces a response only when data.isRepeat exists. The
                    // response is marked successful, and isRepeat tells whether the punch was
                    // repeated.
                    if (jsonObject.has("data")) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if (dataJson == null) {
                            return;
                        }

                        if (dataJson.has("isRepeat")) {
                            boolean isRepeat = dataJson.getBoolean("isRepeat");
                            commitRespone = new PunchCommitRespone();
                            commitRespone.setSuccess(true);
                            commitRespone.setRepeat(isRepeat);
                        }
                    }
                } catch (JSONException e) {
                    ELog.d(LOG_TAG, String.format("commitPunch error:%s", result));
                }
                if (callback != null && commitRespone != null) {
                    callback.onSuccess(commitRespone);
                }
            }
        }).start();
    }

    public void setPunchCallback(BaseCallback<PunchAction> punchCallback) {
        this.punchCallback = punchCallback;
    }

    /**
     * NORMAL_MODE blocks changePageTo; FREE_MODE allows it.
     */
    public enum DocModeType {
        NORMAL_MODE,
        FREE_MODE
    }

    /**
     * 可能的播放模式
     */
    public enum PlayMode {
        /**
         * SOUND plays the audio-only URL; VIDEO plays the chosen video stream.
         */
        VIDEO,
        SOUND
    }

    /**
     * 直播播放状态标识，在 {@link DWLiveListener#onLiveStatus(DWLive.PlayStatus)}
     * 返回
     */
    public enum PlayStatus {
        /**
         * This class assigns only PLAYING and PREPARING.
         */
        PLAYING,
        PREPARING,
        LOADING
    }

}
