/*
 * Drives playback of a recorded live session through one shared instance. setLoginParams collects
 * the login query, and startLogin runs the login on a pool thread, which stores session, template,
 * room and viewer data and starts a local DRM server. After login, start() opens the socket and,
 * on a pool thread, fetches play URLs and then chat, QA and draw data. The play-URL success is
 * posted over EventBus and handled on the main thread, which rebuilds the player and gives it a
 * URL chosen by line number and by video or audio mode. A one-second Timer keeps document drawing
 * in step with the player position. The shared stopped flag makes results that arrive after stop()
 * be ignored.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.bokecc.sdk.mobile.drm.DESUtil;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.URLConstant;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.message.CheckDocMsg;
import com.bokecc.sdk.mobile.live.message.DWReplayMsg;
import com.bokecc.sdk.mobile.live.message.ErrorMsg;
import com.bokecc.sdk.mobile.live.message.PlayMessage;
import com.bokecc.sdk.mobile.live.message.ReplayPlayMsg;
import com.bokecc.sdk.mobile.live.message.ReplayTimerMsg;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.config.ReplayLineConfig;
import com.bokecc.sdk.mobile.live.replay.data.ReplayChatQAHandler;
import com.bokecc.sdk.mobile.live.replay.data.ReplayDrawFactory;
import com.bokecc.sdk.mobile.live.replay.data.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.data.ReplayPageInfoHandler;
import com.bokecc.sdk.mobile.live.replay.doc.DrawManager;
import com.bokecc.sdk.mobile.live.replay.entity.ReplayLineParams;
import com.bokecc.sdk.mobile.live.replay.entity.ReplayUrlInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.Viewer;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;
import com.bokecc.sdk.mobile.live.socket.SocketIOPool;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.bokecc.sdk.mobile.live.util.VersionReportHelper;
import com.bokecc.sdk.mobile.live.util.report.ReportLogUtils;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DWLiveReplay {
	private static DWLiveReplay instance = null;

	/**
	 * Timeout passed to DWHttpRequest.retrieve for the login and play-URL requests; the practice
	 * request passes its own value of 5000 instead.
	 */
	private int requestTimeout = 10000;
	/**
	 * Query parameters filled by setLoginParams and encoded into the login URL by doLogin;
	 * onDestroy clears them.
	 */
	private Map<String, String> loginParams = new HashMap<>();
	private Context context;
	private Socket socket;
	private ReplayDrawInterface drawInterface;
	private ReplayChatQAHandler chatQaHandler;
	private ReplayPageInfoHandler pageInfoHandler;

	/**
	 * Comes from the login response and is 1 when the field is absent; parsePlayResult passes it,
	 * with the replay duration, to the draw manager.
	 */
	private int drawRequestTime;
	/**
	 * Socket address built from the login response's pusherNode, using the primary node first and
	 * the backup node only when the primary yields an empty URL.
	 */
	private String pusherUrl;
	/**
	 * The first four come from the caller's login info; sessionId, encryptRecordId and
	 * encryptVideoId come from the login response and are used by the play-URL, watermark,
	 * practice and statistics requests.
	 */
	private String userId, roomId, liveId, recordId, sessionId, encryptRecordId, encryptVideoId;

	private TemplateInfo templateInfo;
	private RoomInfo roomInfo;
	private Viewer viewer;
	private ReplayLiveInfo replayLiveInfo;
	private ReplayUrlInfo replayUrlInfo;
	/**
	 * Holds the index of the current stream line; the two line-change methods set it directly, and
	 * preparePlayer advances it when asked to switch lines.
	 */
	private ReplayLineParams lineParams = new ReplayLineParams();

	private DWReplayPlayer player;
	/**
	 * 文档视图
	 */
	private DocView docView;
	private DocImageView docImageView;
	private DWLiveReplayListener listener;
	private DWLiveReplayLoginListener loginListener;
	private Timer timer;
	private TimerTask timerTask;
	private Runnable loginRunnable;

	/**
	 * start() clears this and stop() sets it. getVideoInfo and the EventBus handlers check it
	 * after their work, so an HTTP reply that arrives after stop() does not restart playback or
	 * the timer.
	 */
	private AtomicBoolean stopped = new AtomicBoolean(false);
	private DRMServer drmServer;
	/**
	 * Chooses between the video and the audio URL lists in parsePlayResult, preparePlayer and the
	 * line-change range check; a change takes effect only on the next preparePlayer.
	 */
	private boolean playVideo = true;
	/**
	 * Start position in milliseconds handed to the player each time it is rebuilt; stop() resets
	 * it to 0.
	 */
	private long lastPosition = 0;
	/**
	 * Last playback second passed to updateDocDraw; a smaller new second means the user seeked
	 * backward.
	 */
	private long previousPosition = 0;
	/**
	 * 在线文档的水印参数，由登录接口返回的fileProcess字段
	 */
	private String fileProcess;

	/**
	 * Receives only the document load and page-info failures mapped in onReceiveErrorMsg.
	 */
	private ReplayErrorListener errorListener;
	/**
	 * The next three flags are written only by the socket event listeners and decide which status
	 * code is reported. networkError is set by the error event, and a disconnect while connected
	 * and after an error is not reported.
	 */
	private boolean networkError = false;
	private boolean connected = false;
	private boolean connectFailed = false;
	/**
	 * stopPlayTimer sets this before cancelling, so a timer run that starts afterwards returns
	 * without drawing.
	 */
	private AtomicBoolean timerPaused = new AtomicBoolean(false);

	/**
	 * Lazy singleton with a double check: only the first caller that finds no instance, while
	 * holding the class lock, constructs it.
	 */
	public static DWLiveReplay getInstance() {
		if (instance == null) {
			synchronized (DWLiveReplay.class) {
				if (instance == null) {
					instance = new DWLiveReplay();
				}
			}
		}
		return instance;
	}

	private DWLiveReplay() {
		ELog.d("DWLiveReplay", "DWLiveReplay init");
		EventBus.getDefault().register(this);
	}

	/**
	 * 设置登录参数
	 */
	public void setLoginParams(DWLiveReplayLoginListener loginListener, ReplayLoginInfo loginInfo) {
		// The old parameters are cleared before any check, so a null loginInfo leaves an empty
		// map. A missing roomId or userId, or a missing liveId together with a missing recordId,
		// is only logged, and the values are still stored and sent.
		if (loginParams != null) {
			loginParams.clear();
		}
		if (loginInfo == null) {
			ELog.e("DWLiveReplay", "login info is null...");
			return;
		}
		if (TextUtils.isEmpty(loginInfo.getRoomId()) || TextUtils.isEmpty(loginInfo.getUserId())) {
			ELog.e("DWLiveReplay", "roomId or userId is empty...");
		}
		if (TextUtils.isEmpty(loginInfo.getLiveId()) && TextUtils.isEmpty(loginInfo.getRecordId())) {
			ELog.e("DWLiveReplay", "liveId and recordId is empty...");
		}
		this.loginListener = loginListener;

		userId = loginInfo.getUserId();
		roomId = loginInfo.getRoomId();
		liveId = loginInfo.getLiveId();
		recordId = loginInfo.getRecordId();

		if (loginParams == null) {
			loginParams = new HashMap<>();
		}
		loginParams.put("userid", userId);
		loginParams.put("roomid", roomId);
		loginParams.put("liveid", liveId);
		loginParams.put("recordid", recordId);
		loginParams.put("viewername", loginInfo.getViewerName());
		loginParams.put("viewertoken", loginInfo.getViewerToken());
		VersionReportHelper.appendReplayVersionInfo(loginParams);
		// groupid is added only when it is non-empty, so the login query has no empty group
		// parameter.
		if (!TextUtils.isEmpty(loginInfo.getGroupId())) {
			loginParams.put("groupid", loginInfo.getGroupId());
		}
	}

	/**
	 * 开始登录
	 */
	public void startLogin() {
		// Needs the listener set by setLoginParams, because failures are reported only through it.
		// Any previously queued login runnable is passed to cancel before the new one is queued.
		// On the pool thread, a JSONException becomes LOGIN_FAILED. A DWLiveException is passed on
		// as it is, and is sent to reportLoginError only when its code is not LOGIN_FAILED.
		if (loginListener == null) {
			ELog.e(DWLiveReplay.class, "replay login listener == null");
			return;
		}
		if (loginRunnable != null) {
			ThreadPoolManager.getInstance().cancel(loginRunnable);
		}
		/* 设置日志数据 */
		ReportLogUtils.getInstance().setBaseData(roomId, userId, 1);
		ReportLogUtils.getInstance().startLogin();
		loginRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					doLogin();
				} catch (JSONException e) {
					ReportLogUtils.getInstance().reportLoginError("JSONException");
					if (loginListener != null) {
						loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAILED, "登陆失败"));
					}
				} catch (DWLiveException e) {
					if (e.getErrorCode() != ErrorCode.LOGIN_FAILED) {
						ReportLogUtils.getInstance().reportLoginError(e.getMessage());
					}
					if (loginListener != null) {
						loginListener.onException(e);
					}
				}
			}
		};
		ThreadPoolManager.getInstance().execute(loginRunnable);
	}

	/**
	 * 设置回放参数
	 */
	public void setReplayParams(DWLiveReplayListener replayListener, Context context, DWReplayPlayer player,
			DocView docView) {
		// The context is reduced to its application context, and the doc view is set before the
		// player. setReplayDocView returns early unless login has already filled templateInfo, so
		// this overload is meant to be called after onLogin.
		this.setReplayParams(replayListener, context.getApplicationContext());
		if (docView != null) {
			this.setReplayDocView(docView);
		}
		if (player != null) {
			this.setReplayPlayer(player);
			player.setStatisticsEnabled(true);
		}
	}

	/**
	 * 设置回放监听事件
	 */
	public void setReplayParams(DWLiveReplayListener replayListener, Context context) {
		// The engine's global context takes precedence; the argument's application context is used
		// only when the engine has none.
		this.context = DWLiveEngine.getInstance().getContext();
		if (this.context == null && context != null) {
			this.context = context.getApplicationContext();
		}
		this.listener = replayListener;
	}

	/**
	 * 设置回放播放器对象
	 */
	public void setReplayPlayer(DWReplayPlayer player) {
		// A new player is marked as a first play and has statistics enabled; the statistics
		// parameters are filled later in preparePlayer.
		this.player = player;
		if (this.player != null) {
			this.player.setFirstPlay(true);
			this.player.setStatisticsEnabled(true);
		}
	}

	/**
	 * 初始化文档视图
	 */
	public void setReplayDocView(DocView docView) {
		// The doc view is stored even when the template is missing, but the document framework is
		// loaded only after login and only when the template's pdfView is "1".
		this.docView = docView;
		if (this.docView == null) {
			ELog.e("DWLiveReplay", "setReplayDocView failed mDocView == null");
			return;
		}
		if (templateInfo == null) {
			ELog.e("DWLiveReplay", "templateInfo is null please call login first");
			return;
		}
		if (!templateInfo.hasDoc()) {
			ELog.i("DWLiveReplay", "TemplateInfo Doc is not available");
		}
		if (templateInfo != null && "1".equals(templateInfo.getPdfView())) {
			docImageView = docView.getImageView();
			docImageView.setFastDoc(true);
			docImageView.setVisibility(View.GONE);
			// The URL is BASE_DP_URL followed by the room's display mode and a millisecond
			// timestamp. When fileProcess is empty or "0", it ends with "&waterMark=0"; otherwise
			// the watermark value is sent with the session token, roomId, userId and recordId. The
			// page-info request then runs with firstLoadDocView set to true.
			String docUrl = URLConstant.BASE_DP_URL + roomInfo.getDocumentDisplayMode() + "&t="
					+ System.currentTimeMillis();
			String waterMarkUrl = "";
			if (TextUtils.isEmpty(fileProcess) || fileProcess.equals("0")) {
				waterMarkUrl = "&waterMark=0";
			} else {
				waterMarkUrl = "&waterMark=" + fileProcess + "&token=" + sessionId + "&type=2&roomId=" + roomId
						+ "&acountId=" + userId + "&recordId=" + recordId;
			}
			docUrl = docUrl + waterMarkUrl;
			docView.loadDpFramework(docUrl);
			docView.setDocFitWidth(isDocFitWidth());
			// 获取pageInfo页面信息
			initPageInfo(true);
		}
	}

	public void setReplayErrorListener(ReplayErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * A non-null surface is given to the player before start(), so the new or resumed playback
	 * renders to it.
	 */
	public void start(Surface surface) {
		if (player != null && surface != null) {
			player.updateSurface(surface);
		}
		start();
	}

	/**
	 * Requires login, which is detected through roomInfo. A playing player makes this a no-op, and
	 * a paused one only restarts the timer and resumes. Otherwise the socket is opened and a pool
	 * thread fetches the play URL before the replay data; any exception there becomes PROCESS_FAIL
	 * through the replay listener.
	 */
	public void start() {
		if (listener == null) {
			ELog.w("DWLiveReplay", "replayListener未设置，聊天、问答等回调事件将不被触发");
		}

		if (getRoomInfo() == null) {
			ELog.e("DWLiveReplay", "roomInfo is null, please login first");
			return;
		}
		stopped.set(false);
		if (player != null && player.isPlaying()) {
			return;
		}
		if (player != null && player.isPaused()) {
			startPlayTimer();
			resume();
			return;
		}
		ELog.i("DWLiveReplay", "....replay start...");
		initSocketIO();

		ThreadPoolManager.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// The draw manager and the chat/QA handler are created before getVideoInfo,
					// because parsePlayResult hands the duration to the draw manager and
					// initReplayData uses both.
					drawInterface = ReplayDrawFactory.getRePlayDrawManager(
							DWLiveEngine.getInstance().getContext());
					chatQaHandler = new ReplayChatQAHandler();
					// 请求视频播放地址
					getVideoInfo();
					// 初始化回放数据
					initReplayData();
				} catch (Exception e) {
					notifyException(new DWLiveException(ErrorCode.PROCESS_FAIL, "返回信息失败"));
				}
			}
		});
	}

	/**
	 * Acts only on a paused player. The socket is reopened first, because pause() disconnected it
	 * and cleared the field.
	 */
	public void resume() {
		ELog.d("DWLiveReplay", "call resume");
		if (player != null && player.isPaused()) {
			initSocketIO();
			player.resume();
		}
	}

	/**
	 * The timer keeps running, but its task draws only while the player reports isPlaying.
	 * Clearing the socket field makes the next initSocketIO build a new socket with fresh
	 * listeners.
	 */
	public void pause() {
		ELog.d("DWLiveReplay", "call pause");
		if (player != null) {
			player.pause();
		}
		if (socket != null) {
			SocketIOPool.disConnectSocket();
			socket = null;
		}
	}

	/**
	 * The stopped flag is raised first, so a pending getVideoInfo reply or a play-URL event is
	 * dropped. The socket is disconnected but the field is kept, so a later start() reconnects the
	 * same object. Both positions return to 0, so the next start plays from the beginning.
	 */
	public void stop() {
		ELog.d("DWLiveReplay", "stop...");
		// 将stopped置为true，使所有请求作废
		stopped.set(true);
		// 停止定时请求
		stopPlayTimer();
		if (player != null) {
			player.stop();
		}
		if (socket != null) {
			SocketIOPool.disConnectSocket();
		}
		if (drmServer != null) {
			drmServer.disconnectCurrentStream();
		}
		if (pageInfoHandler != null) {
			pageInfoHandler.clearData();
		}
		if (chatQaHandler != null) {
			chatQaHandler.clearData();
		}
		lastPosition = 0;
		previousPosition = 0;
	}

	/**
	 * Flags, listener and login parameters are reset, and the thread pool is destroyed before
	 * stop(), so queued requests are not run. Then the player, document view, handlers, draw
	 * manager, DRM server, report helper and socket are released and their fields set to null. On
	 * API 19 and later, the doc WebView is switched to a software layer before release.
	 */
	public void onDestroy() {
		ELog.d("DWLiveReplay", "onDestroy...");
		networkError = false;
		connected = false;
		connectFailed = false;
		listener = null;
		loginParams.clear();
		ThreadPoolManager.getInstance().destroy();
		stop();
		if (player != null) {
			player.release();
			player = null;
		}
		if (docImageView != null) {
			docImageView = null;
		}
		if (docView != null) {
			if (docView.getHandler() != null) {
				docView.getHandler().removeCallbacksAndMessages(null);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView webView = docView.getWebView();
				if (webView != null) {
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}
			docView.release();
			docView = null;
		}
		if (pageInfoHandler != null) {
			pageInfoHandler = null;
		}
		if (chatQaHandler != null) {
			chatQaHandler = null;
		}
		if (drawInterface != null) {
			drawInterface = null;
		}
		DrawManager.get().release();
		if (drmServer != null) {
			drmServer.stop();
			drmServer = null;
		}
		ReportLogUtils.getInstance().destroy();
		if (socket != null) {
			SocketIOPool.disConnectSocket();
			socket = null;
		}
	}

	public void setSpeed(float speed) {
		if (player != null) {
			player.setSpeed(speed);
		}
	}

	/**
	 * 更改线路
	 * @param config 配置
	 * @param listener 回调
	 */
	public void changeLineWithPlayParameter(ReplayLineConfig config, ReplayLineSwitchListener listener) {
		if (System.currentTimeMillis() - lastLineChangeTime <= 3000) {
			if (listener != null) {
				listener.onChangeLine(-2, lineParams.getLineNum());
			}
			return;
		}
		if (replayUrlInfo == null) {
			if (listener != null) {
				listener.onChangeLine(-1, lineParams.getLineNum());
			}
			return;
		}
		if (config.isDisableVideo()) {
			if (config.getReplayLineConfig().getLineNum() > replayUrlInfo.audioSecureUrls.size() - 1 || config.getReplayLineConfig().getLineNum() < 0) {
				if (listener != null) {
					listener.onChangeLine(-1, lineParams.getLineNum());
				}
				return;
			}
		} else {
			if (config.getReplayLineConfig().getLineNum() > replayUrlInfo.videoSecureUrls.size() - 1 || config.getReplayLineConfig().getLineNum() < 0) {
				if (listener != null) {
					listener.onChangeLine(-1, lineParams.getLineNum());
				}
				return;
			}
		}

		// The time and line are stored before the player check, so a -1 for a missing player still
		// reports the new line number.
		lastLineChangeTime = System.currentTimeMillis();
		lineParams.setLineNum(config.getReplayLineConfig().getLineNum());

		// The current position is captured before release, and the rebuilt player resumes there
		// through preparePlayer in restart mode.
		if (player != null) {
			lastPosition = player.getCurrentPosition();
			player.release();
			player.createPlayer();
			player.setStartPosition(lastPosition);
			playVideo = !config.isDisableVideo();
			preparePlayer(true, false);
			if (listener != null) {
				listener.onChangeLine(0, lineParams.getLineNum());
			}
		} else {
			if (listener != null)
				listener.onChangeLine(-1, lineParams.getLineNum());
		}
	}

	/**
	 * 更改线路
	 * @param lineNum 线路号
	 * @param listener 回调
	 */
	@Deprecated
	public void changeLineWithNum(int lineNum, ReplayLineSwitchListener listener) {
		// Uses the same -2 and -1 rules but always checks against the video list, and checks the
		// upper bound only when URL info exists. Before the play URLs arrive, any line of 0 or
		// more is accepted.
		if (System.currentTimeMillis() - lastLineChangeTime <= 3000) {
			if (listener != null) {
				listener.onChangeLine(-2, lineParams.getLineNum());
			}
			return;
		}
		if ((replayUrlInfo != null && lineNum > replayUrlInfo
			.videoSecureUrls.size() - 1) || lineNum < 0) {

			if (listener != null) {
				listener.onChangeLine(-1, lineParams.getLineNum());
			}
			return;
		}
		lastLineChangeTime = System.currentTimeMillis();
		lineParams.setLineNum(lineNum);

		if (player != null) {
			// A line chosen here always plays video, which undoes any earlier disableVideo.
			playVideo = true;
			lastPosition = player.getCurrentPosition();
			player.release();
			player.createPlayer();
			player.setStartPosition(lastPosition);
			preparePlayer(true, false);
			if (listener != null) {
				listener.onChangeLine(0, lineParams.getLineNum());
			}
		} else {
			if (listener != null)
				listener.onChangeLine(-1, lineParams.getLineNum());
		}
	}

	/**
	 * 更新播放定位
	 */
	public void setLastPosition(long position) {
		// Read by preparePlayer and the retry path as the start position of the next rebuilt
		// player.
		this.lastPosition = position;
	}

	/**
	 * 禁用视频流
	 */
	public void disableVideo() {
		// Does not touch the current player; the audio list is used from the next preparePlayer
		// on.
		playVideo = false;
	}

	/**
	 * 文档应用新配置
	 */
	public void docApplyNewConfig(Configuration newConfig) {
		// Forwarded only when documents are shown, which is when the template's pdfView is "1".
		if (docView != null && "1".equals(templateInfo.getPdfView())) {
			docView.onConfigurationChanged(newConfig);
		}
	}

	public TemplateInfo getTemplateInfo() {
		return templateInfo;
	}

	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	public Viewer getViewer() {
		return viewer;
	}

	public ReplayLiveInfo getReplayLiveInfo() {
		return replayLiveInfo;
	}

	/**
	 * True only when the room's document display mode is 2; false before login.
	 */
	public boolean isDocFitWidth() {

		return roomInfo == null ? false
			: (roomInfo.getDocumentDisplayMode() == 2 ? true : false);
	}

	public boolean isPlayVideo() {
		return playVideo;
	}

	/**
	 * 获取当前播放速度
	 */
	public float getSpeed() {
		// Returns 0 when no player is set; otherwise the player's speed, with 1f passed to it.
		if (player != null) {
			return player.getSpeed(1f);
		} else {
			return 0;
		}
	}

	/**
	 * The callback is called on a pool thread, and only when the reply has success set to true and
	 * isExist equal to 1. A null reply, a JSON error, or a missing practice gives no callback at
	 * all. The request carries the current sessionId, so it needs a completed login.
	 */
	public void getPracticeInformation(final String practiceId, final PracticeCallback practiceCallback) {
		if (practiceCallback == null){
			return;
		}
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("practiceId", practiceId);
					paramsMap.put("sessionId", sessionId);
					String url = "https://practice.service.example/api/practice/info";
					url = HttpUtil.getUrl(url, true);
					url = url + "?" + HttpUtil.createQueryString(paramsMap);

					result = DWHttpRequest.retrieve(url, 5000, "sessionId=" + sessionId + " practiceId:" + practiceId);
					if (result == null) return;
					JSONObject resultJSON = new JSONObject(result);
					if (resultJSON.getBoolean("success")) {
						String datas = resultJSON.getString("datas");
						try {
							JSONObject datasJson = new JSONObject(datas);
							int isExist = datasJson.getInt("isExist");
							if (isExist == 1) {
								JSONObject practiceJson = datasJson.getJSONObject("practice");
								PracticeInfo practiceInfo = new PracticeInfo(practiceJson);
								practiceCallback.onPracticeInfo(practiceInfo);
							}

						} catch (NullPointerException e) {
							ELog.e("DWLiveReplay", "房间号 = " + DWLiveReplay.getInstance().getRoomInfo().getId() + "用户id = " + DWLiveReplay.getInstance().userId + "服务器返回的数据 = " + datas + "\n" + e.toString());
						}
					}
				} catch (JSONException e) {
				} catch (NullPointerException e) {
					ELog.e("DWLiveReplay", "房间号 = " + DWLiveReplay.getInstance().getRoomInfo().getId() + "用户id = " + DWLiveReplay.getInstance().userId + "服务器返回的数据 = " + result + "\n" + e.toString());
				}
				ThreadPoolManager.getInstance().cancel(this);
			}
		});
	}
	/**
	 * 服务器登录
	 */
	private void doLogin() throws JSONException, DWLiveException {
		// The raw reply is passed to reportLogin before parsing. A NullPointerException during
		// parsing is also reported, with the reply, and then rethrown.
		String url = URLConstant.URL_LOGIN + "?"
			+ HttpUtil.createQueryString(loginParams);

		ELog.e("DWLiveReplay", "[-->start<--] login...");
		String result = DWHttpRequest.retrieve(url, requestTimeout);
		ReportLogUtils.getInstance().reportLogin(result);
		try {
			parseLoginResult(result);
		} catch (NullPointerException e) {
			ReportLogUtils.getInstance().reportLoginError(result);
			throw e;
		}
	}

	/**
	 * A null reply, or a reply with success false, raises LOGIN_FAILED; the server's msg text is
	 * used in the second case. On success, every field that start(), the doc view and the play-URL
	 * request read is filled before the listener is told.
	 */
	private void parseLoginResult(String result) throws JSONException, DWLiveException {
		if (result != null) {
			JSONObject resultJSON = new JSONObject(result);
			if (resultJSON.getBoolean("success")) {
				JSONObject datasJSON = resultJSON.getJSONObject("datas");

				encryptRecordId = datasJSON.getString("encryptRecordId");
				sessionId = datasJSON.getString("sessionId");

				templateInfo = new TemplateInfo(
					datasJSON.getJSONObject("template"));
				roomInfo = new RoomInfo(datasJSON.getJSONObject("room"));
				viewer = new Viewer(datasJSON.getJSONObject("viewer"));


				JSONObject liveJSON = datasJSON
					.getJSONObject("live");
				if (liveJSON != null) {
					encryptVideoId = liveJSON.getString("encryptRecordvideoId");
					replayLiveInfo = new ReplayLiveInfo(liveJSON);
				}

				// drawRequestTime falls back to 1 when the server omits it.
				if (datasJSON.has("drawRequestTime")) {
					drawRequestTime = datasJSON.getInt("drawRequestTime");
				} else {
					drawRequestTime = 1;
				}

				// The backup node is tried only when the primary node yields an empty URL.
				JSONObject pusherJSON = datasJSON
					.getJSONObject("pusherNode");
				if (pusherJSON != null) {
					String encryptRoomId = datasJSON.getString("encryptRoomId");
					pusherUrl = SocketIOHelper.getReplayPusherUrl(pusherJSON,
						sessionId, true, "primary", encryptRoomId);
					if (TextUtils.isEmpty(pusherUrl)) {
						pusherUrl = SocketIOHelper.getReplayPusherUrl(pusherJSON,
							sessionId, true, "backup", encryptRoomId);
					}
				}
				if (datasJSON.has("fileProcess")) {
					fileProcess = datasJSON.getString("fileProcess");
				}
				// A room with the marquee turned on gets a default marquee built from the
				// JSON-quoted viewer name when the viewer has none.
				if (roomInfo.getOpenMarquee() == 1 &&  viewer.getMarquee() == null) {
					String displayText = Marquee.getDefault(JSONObject.quote(viewer.getName()));
					viewer.setMarquee(new Marquee(displayText));
				}
				ELog.i("DWLiveReplay", "parseLoginResult success...");
				// The DRM server is started before the callbacks, so its port exists by the time
				// preparePlayer may need it. All three onLogin overloads are called in turn.
				if (loginListener != null) {
					startDrmServer();
					loginListener.onLogin(templateInfo);
					loginListener.onLogin(templateInfo, viewer.getMarquee());
					loginListener.onLogin(templateInfo, viewer);
				}
			} else {
				ELog.e("DWLiveReplay", "parseLoginResult  isSuccess = false");
				throw new DWLiveException(ErrorCode.LOGIN_FAILED,
					resultJSON.getString("msg"));
			}
		} else {
			ELog.e("DWLiveReplay", "parseLoginResult result is null");
			throw new DWLiveException(ErrorCode.LOGIN_FAILED, "登陆失败");
		}
	}

	/**
	 * 服务器视频播放回放地址
	 */
	private void getVideoInfo() {
		// The query carries a random value from 0 to 9999, fixed terminal and mp4 flags, and the
		// session token. The call blocks the pool thread for up to requestTimeout.
		Random random = new Random();
		int rnd = random.nextInt(10000);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", userId);
		paramsMap.put("videoid", encryptVideoId);
		paramsMap.put("recordId", encryptRecordId);
		paramsMap.put("rnd", rnd + "");
		paramsMap.put("terminal", "4");
		paramsMap.put("mp4", "1");
		paramsMap.put("token", sessionId);

		String url = URLConstant.URL_GET_REPLAY_INFO;
		url += "?" + HttpUtil.createQueryString(paramsMap);

		String result = DWHttpRequest.retrieve(url, requestTimeout);
		// Checked after the blocking request, so a stop() during the request discards its reply.
		if (stopped.get()) {
			ELog.e("DWLiveReplay", "getVideoInfo：当前回放已经被stop,该次请求作废");
			return;
		}
		parsePlayResult(result);
		// Posted even when parsePlayResult reported an error; onPrepareSuccess then handles it on
		// the main thread and builds the player from whatever URL info was stored.
		EventBus.getDefault().post(new DWReplayMsg(DWReplayMsg.ON_GET_PLAY_URL_SUCCESS, result));
		ELog.i("DWLiveReplay", "[-->end<--] get video info");
	}

	/**
	 * Any parse failure reaches the listener as GET_PLAY_URL_FAILED. With success true, the URL
	 * info is stored and the listener gets the line counts, before the check that the chosen list
	 * has entries. With success false, the server's error message is used when present.
	 */
	private void parsePlayResult(String result) {
		ELog.i("DWLiveReplay", "PlayResult:" + result);
		if (result == null) {
			ELog.e("DWLiveReplay", "parsePlayResult Error");
			notifyException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED,"获取回放地址失败"));
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(result);

			if (jsonObj.getBoolean("success")) {
				JSONObject dataJSON = jsonObj.getJSONObject("data");
				replayUrlInfo = new ReplayUrlInfo(dataJSON);
				if (listener != null) {
					listener.numberOfReceivedLines(replayUrlInfo.
						videoSecureLines.size());
					listener.numberOfReceivedLinesWithVideoAndAudio(replayUrlInfo.videoSecureLines, replayUrlInfo.audioSecureLines);
				}
				if (drawInterface != null) {
					drawInterface.setDrawSuggestInfo(replayUrlInfo.getDuration(), drawRequestTime);
				}
				// A non-empty list for the current mode means success and returns silently; an
				// empty one is an error even though the URL info is already stored.
				if (playVideo) {
					if (replayUrlInfo.videoSecureUrls.size() > 0) {
						return;
					}
				} else {
					if (replayUrlInfo.audioSecureUrls.size() > 0) {
						return;
					}
				}

				ELog.e("DWLiveReplay", "parsePlayResult player is empty");

				notifyException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败"));
			} else {
				JSONObject errorObject = jsonObj.getJSONObject("error");
				String message = "获取播放地址失败";
				if (errorObject != null) {
					message = errorObject.getString("message");
				}
				notifyException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, message));
			}
		} catch (JSONException e) {
			notifyException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败"));
		} catch (NullPointerException e) {
			ELog.e("DWLiveReplay", "房间号 = " + DWLiveReplay.getInstance().getRoomInfo().getId() + "用户id = " + DWLiveReplay.getInstance().userId + "服务器返回的数据 = " + result + "\n" + e.toString());
			notifyException(new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败"));
		}
	}

	/**
	 * Time in milliseconds of the last accepted line change. It starts at 0, so the first change
	 * is never refused as too soon.
	 */
	private long lastLineChangeTime = 0;

	/**
	 * 启动定时任务
	 */
	private void startPlayTimer() {
		// Any running timer is cancelled first, so repeated TIMER_START messages leave only one
		// timer.
		stopPlayTimer();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (timerPaused.get()) {
					return;
				}
				if (player != null && player.isPlaying() && docView != null) {
					// The player position is in milliseconds and is converted to whole seconds for
					// drawing; for example, 125400 becomes 125.
					long curPosition = player.getCurrentPosition() / 1000;
					try {
						updateDocDraw(curPosition);
					} catch (JSONException e) {
						ELog.e("DWLiveReplay", "startPlayTimer" + e.toString());
					}
				}
			}
		};
		// First run after 10 ms, then every 1000 ms on the Timer's own thread. The pause flag is
		// cleared only after scheduling.
		timer.schedule(timerTask, 10, 1000);
		timerPaused.set(false);
	}

	/**
	 * 停止定时任务
	 */
	private void stopPlayTimer() {
		// The pause flag is set before the cancel so that a task firing during the cancel returns
		// at once.
		timerPaused.set(true);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * 更新文档画笔
	 */
	private synchronized void updateDocDraw(long time) throws JSONException {
		// Synchronized so that timer runs never overlap on the shared page and draw state. Going
		// backward, for example from 120 s to 30 s, resets the page info before drawing at 30.
		// Page info is shown only for positions after 0, and strokes are drawn against the current
		// page change.
		if (previousPosition > time) {
			ELog.e("DWLiveReplay", "previousPosition > time, reset draw info");
			resetDocDraw();
		}
		if (pageInfoHandler != null && time > 0) {
			pageInfoHandler.showDocDraw(time);
		}

		if (drawInterface != null && pageInfoHandler != null) {
			ReplayPageChange currentPageChange = (ReplayPageChange) pageInfoHandler
				.getCurrentPageChange();
			drawInterface.showDocDraw(docView, time, currentPageChange,
				encryptRecordId);
		}
		previousPosition = time;
	}

	/**
	 * Runs on a pool thread and replaces any earlier handler. recordid is sent only when present,
	 * and the doc view is attached only when documents are shown and a doc view is set. The main
	 * info is then requested with the stored context and replay listener.
	 */
	private void initPageInfo(final boolean firstLoadDocView) {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				pageInfoHandler = new ReplayPageInfoHandler();
				pageInfoHandler.setFirstLoadDocView(firstLoadDocView);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("roomid", roomId);
				params.put("liveid", liveId);
				if (!TextUtils.isEmpty(recordId)) {
					params.put("recordid", recordId);
				}
				try {
					pageInfoHandler.setReplayParams(true, params);
					// 仅在显示文档且docView已设置时设置文档视图
					if (templateInfo != null && "1".equals(templateInfo.getPdfView()) && docView != null) {
						pageInfoHandler.setDocView(docView);
					}
					pageInfoHandler.requestMainInfo(context, listener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ThreadPoolManager.getInstance().cancel(this);
			}
		});
	}

	/**
	 * A socket is created and its listeners are attached only when the field is empty. Status
	 * codes reported: 200 on connect, 400 on the first connect error or an error event, 402 on
	 * later connect errors or a failed reconnect, and 404 on disconnect.
	 */
	private void initSocketIO() {
		if (socket == null) {
			ReportLogUtils.getInstance().startConnect();
			ELog.d("DWLiveReplay", "start initSocketIO");
			socket = SocketIOPool.getSocketIO(pusherUrl, new IO.Options());
			if (socket != null) {
				socket.on("connect", new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						ELog.i("DWLiveReplay", "socket: Connected");
						ReportLogUtils.getInstance().reportPusher(200, pusherUrl);
						connected = true;
						//第一次成功之后，设置connectFailed为true，用于失败判断
						connectFailed = true;
					}
				});
				socket.on("connect_error", new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						ELog.i("DWLiveReplay", "socket: connect error");
						connected = false;
						if (connectFailed) {
							ELog.i("DWLiveReplay", "socket:onConnectError 重试失败");
							ReportLogUtils.getInstance().reportPusher(402, null);
						} else {
							ELog.i("DWLiveReplay", "socket:onConnectError 首次失败");
							connectFailed = true;
							ReportLogUtils.getInstance().reportPusher(400, null);
						}
					}
				});
				socket.on("disconnect", new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						ELog.i("DWLiveReplay", "socket: disconnect");
						// A disconnect that follows an error event on a connected socket is not
						// reported. Both flags reset afterwards, so the next disconnect is judged
						// on its own.
						if (connected && networkError) {
							ELog.i("DWLiveReplay", "socket:onDisconnect 断网不上报");
						} else {
							ReportLogUtils.getInstance().reportPusher(404, pusherUrl);
							ELog.i("DWLiveReplay", "socket:onDisconnect 上报");
						}
						networkError = false;
						connected = false;
					}
				});
				socket.on("reconnect_failed", new Emitter.Listener() {

					@Override
					public void call(Object... args) {
						ReportLogUtils.getInstance().reportPusher(402, null);
						ELog.i("DWLiveReplay", "DWLiveReplay Socket reconnect fail");
					}
				});
				socket.on("error", new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						networkError = true;
						ReportLogUtils.getInstance().reportPusher(400, pusherUrl);
						ELog.i("DWLiveReplay", "socket: error");
					}
				});
			}
		}

		// Runs whether or not the socket was just created, so resume() and start() reconnect a
		// socket that is already built.
		if (socket != null && !socket.connected()) {
			socket.connect();
		}
	}

	/**
	 * Creates the server only once and keeps it across logins until onDestroy stops it and clears
	 * the field.
	 */
	private void startDrmServer() {
		if (drmServer == null) {
			drmServer = new DRMServer();
			try {
				drmServer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取DrmServer端口号
	 * @return 端口号
	 */
	private int getDrmPort() {
		// Valid only after startDrmServer, which parseLoginResult calls before onLogin.
		return drmServer.getPort();
	}

	/**
	 * 请求初始化文档、聊天、问答
	 */
	private void initReplayData() throws JSONException {

		// Runs after getVideoInfo on the same pool thread and needs the template from login.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("roomid", roomId);
		params.put("liveid", liveId);

		if (!TextUtils.isEmpty(recordId)) {
			params.put("recordid", recordId);
		}

		// Chat and QA history is requested only when the template shows chat or QA; its
		// DWLiveException goes to the replay listener and does not stop the draw request below.
		if ("1".equals(templateInfo.getChatView())
			|| "1".equals(templateInfo.getQaView())) {

			chatQaHandler.setReplayParams(params);
			try {
				chatQaHandler.requestChatQa(listener);
			} catch (DWLiveException e) {
				notifyException(e);
			}
		}
		ELog.i("DWLiveReplay", "getReplayMetas");
		drawInterface.setReplayParams(params);
		drawInterface.requestDraw();

		// The timer start is posted to the main thread instead of being called here, so
		// onReceiveTimerMsg can ignore it if stop() has happened. The page info is reset first so
		// drawing starts from a clean state.
		if ("1".equals(templateInfo.getPdfView()) && docView != null) {
			resetDocDraw();
			EventBus.getDefault().post(new ReplayTimerMsg(ReplayTimerMsg.TIMER_START));
		}

		if (listener != null) {
			listener.onInitFinished();
		}
	}

	private void resetDocDraw() {
		if (pageInfoHandler != null) {
			pageInfoHandler.resetDocInfo();
		}
	}

	/**
	 * The exception is dropped when no replay listener is set.
	 */
	private void notifyException(DWLiveException e) {
		if (listener != null) {
			listener.onException(e);
		}
	}

	public void retryReplay(long pos, boolean isPrimary) {
		// Without network, only NETWORK_ERROR is posted, and neither the line nor the position
		// changes.
		if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
			EventBus.getDefault().post(new PlayMessage(PlayMessage.NETWORK_ERROR));
			return;
		}
		ELog.i("DWLiveReplay", "...retryReplay...: pos=" + pos + " updateStream =" + isPrimary);
		setLastPosition(pos);
		// The primary path plays the same line again on the existing player, using reStart. The
		// other path rebuilds the player and moves to the next line, wrapping to 0, and uses
		// start().
		if (isPrimary) {
			preparePlayer(true, false);
		} else {
			if (player != null) {
				player.release();
				player.createPlayer();
				player.setStartPosition(lastPosition);
				preparePlayer(true, true);
			}
		}
	}

	/**
	 * Builds the stream URL for the current line and hands it to the player. With switchLine the
	 * line advances and wraps: with 3 video lines, line 2 becomes 3, which exceeds 3 - 1, so it
	 * resets to 0. When no valid URL exists for the chosen line, an empty string is passed to
	 * setPlayUrl.
	 */
	public void preparePlayer(boolean isPrimary, boolean switchLine) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("roomid", roomId);
		params.put("recordid", encryptRecordId);

		// Statistics use the encrypted record id from login, not the caller's recordId.
		player.initStatisticsParams(params);
		String videoUrl = "";
		if (lineParams == null) {
			lineParams = new ReplayLineParams();
		}
		if (playVideo) {
			if (switchLine) {
				lineParams.setLineNum(lineParams.getLineNum() + 1);
				if (replayUrlInfo != null && lineParams.getLineNum() > replayUrlInfo.videoSecureUrls.size() - 1) {
					lineParams.setLineNum(0);
				}
			}
			if (replayUrlInfo != null
				&& replayUrlInfo.videoSecureUrls != null
				&& replayUrlInfo.videoSecureUrls.size() > lineParams.getLineNum()
				&& !TextUtils.isEmpty(replayUrlInfo.videoSecureUrls.get(lineParams.getLineNum()))) {
				// Without a pcm token the stream URL is used directly. With one, the URL is
				// encoded into the query of the local DRM server, the token is placed in DESUtil's
				// static field, and the server is reset before the player opens it.
				if (TextUtils.isEmpty(replayUrlInfo.getPcmToken())) {
					videoUrl = replayUrlInfo.videoSecureUrls.get(lineParams.getLineNum());
				} else {
					videoUrl = "http://127.0.0.1:" + getDrmPort() + "/?url="
						+ URLEncoder.encode(replayUrlInfo.videoSecureUrls.get(lineParams.getLineNum()));
					DESUtil.token = replayUrlInfo.getPcmToken();
					drmServer.reset();
				}
			}
		} else {
			if (switchLine) {
				lineParams.setLineNum(lineParams.getLineNum() + 1);
				if (replayUrlInfo != null && lineParams.getLineNum() > replayUrlInfo.audioSecureUrls.size() - 1) {
					lineParams.setLineNum(0);
				}
			}
			if (replayUrlInfo != null && replayUrlInfo.audioSecureUrls.size() > lineParams.getLineNum()
					&& !TextUtils.isEmpty(replayUrlInfo.audioSecureUrls.get(lineParams.getLineNum()))) {
				videoUrl = replayUrlInfo.audioSecureUrls.get(lineParams.getLineNum());
			}
		}

		// lastPosition is set again right before the URL, because preparePlayer is also called
		// without a rebuild, as in the primary retry.
		player.setStartPosition(lastPosition);
		player.setPlayUrl(videoUrl);
		// true calls reStart on the player and false calls start, which is what the first play and
		// the rebuilt-player paths use.
		if (isPrimary) {
			player.reStart();
		} else {
			player.start();
		}
	}

	/**
	 * 定时请求被触发
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveTimerMsg(ReplayTimerMsg msg) {
		// Runs on the main thread; a start request queued before stop() is ignored.
		if (msg.getType() == ReplayTimerMsg.TIMER_START) {
			if (stopped.get()) {
				return;
			}
			startPlayTimer();
		}
	}

	/**
	 * 接收到重试消息，重新请求
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveRetry(ReplayPlayMsg msg) {
		// Always takes the non-primary retry, so each retry rebuilds the player and tries the next
		// line from the given position.
		retryReplay(msg.getRetryPosition(), false);
	}

	/**
	 * 回放地址获取成功,可以开启播放
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPrepareSuccess(DWReplayMsg msg) {
		// Runs on the main thread after getVideoInfo; nothing happens after stop() or without a
		// player. Otherwise the player is rebuilt from lastPosition and started with start().
		if (msg.getType() == DWReplayMsg.ON_GET_PLAY_URL_SUCCESS) {
			ELog.e("DWLiveReplay", "on get play url success");
			if (stopped.get()) return;
			if (player != null) {
				// 释放之前的资源
				player.release();
				player.createPlayer();
				player.setStartPosition(lastPosition);
				preparePlayer(false, false);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveErrorMsg(ErrorMsg errorMsg) {
		// Only the two document failures reach the error listener; other types are only logged.
		ELog.e("DWLiveReplay", "onReceiveErrorMsg ,type" + errorMsg.getType() + " msg:" + errorMsg.getMsg());
		switch (errorMsg.getType()) {
			case ErrorMsg.DP_LOAD_FAILED:
				if (errorListener != null) {
					errorListener.onError(ErrorCode.DOC_LOAD_FAILED, "DocView load framework failed");
				}
				break;
			case ErrorMsg.GET_DOC_PAGE_INFO_FAILED:
				if (errorListener != null) {
					errorListener.onError(ErrorCode.DOC_PAGE_INFO_FAILED, "get doc page info failed");
				}
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimeToCheckDoc(CheckDocMsg msg) {

	}

	@Deprecated
	public void recoverDoc() {

	}

	@Deprecated
	public void setDocTimerInterval(long millis) {

	}
}
