/*
 * Plays back a recorded live session as a process-wide singleton. startPlayReplay logs in on a
 * background thread, and the login reply then drives, in order, DRM-server start, socket
 * connection, play-URL lookup with player start, and loading of chat, Q&A and whiteboard history.
 * Chat and Q&A history go to the listener once. Whiteboard events are sorted by time into
 * replayItems and copied into pendingItems. After the player is prepared, a one-second timer
 * reports the play position and hands every pending event whose time has come to
 * ReplayMessageHandler, which updates the document views; a backward jump in position restarts
 * dispatch from the first event.
 */
package com.bokecc.sdk.mobile.live.replay.flexible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.bokecc.sdk.mobile.drm.DESUtil;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;
import com.bokecc.sdk.mobile.live.socket.SocketIOPool;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DWLiveFlexibleReplay {

	/**
	 * Eagerly created singleton: all callers share one session state, so a new startPlayReplay
	 * tears down the previous player and socket.
	 */
	private static DWLiveFlexibleReplay sInstance = new DWLiveFlexibleReplay();

	/**
	 * Application context, set in startPlayReplay; isPortrait and PageLayoutTask read screen data
	 * through it, so they need that call first.
	 */
	Context context;

	private DWLiveFlexibleReplayListener listener;

	private String userId;

	private String roomId;

	private String pusherUrl;

	private Socket socket;

	private IjkMediaPlayer player;

	private Surface surface;

	private String sessionId;

	private String encryptRecordVideoId;

	private String encryptRecordId;

	private String recordId;

	private TemplateInfo templateInfo;

	private RoomInfo roomInfo;

	private ReplayLiveInfo replayLiveInfo;

	private Map<String, ReplayQAMsg> questionMap;

	private TreeSet<ReplayQAMsg> qaMessages;

	private TreeSet<ReplayChatMsg> chatMessages;

	private String playUrl;

	private String securePlayUrl;

	private String pcmToken;

	/**
	 * One background timer thread shared by successive progress tasks; only timerTask is replaced
	 * or cancelled.
	 */
	private Timer timer = new Timer();

	private TimerTask timerTask;

	DocView docView;

	DocImageView docImageView;

	DocWebView docWebView;

	/**
	 * Page-change entries, sorted by time while history loads.
	 */
	private ArrayList<ReplayPageInfo> pageInfos = new ArrayList<ReplayPageInfo>();

	/**
	 * replayItems holds every draw, page-change and animation event sorted by time; pendingItems
	 * is a working copy from which events are removed as they are dispatched.
	 */
	private ArrayList<ReplayDrawInterface> replayItems = new ArrayList<ReplayDrawInterface>();

	private ArrayList<ReplayDrawInterface> pendingItems;

	private Map<String, String> loginParams = new HashMap<String, String>();

	/**
	 * Play position in seconds at the last dispatch tick; a smaller time on a later tick means a
	 * rewind or replay and triggers resetDrawState.
	 */
	private long previousPosition = 0;

	/**
	 * Read when building the pusher URL, choosing the play URL and rewriting page URLs, so it must
	 * be set before startPlayReplay.
	 */
	boolean secure = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, where
	 * the singleton is built; messages from dispatchDrawEvents are handled on that looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new ReplayMessageHandler(this);

	private DRMServer drmServer;

	private DWLiveFlexibleReplay() {

	}

	public static DWLiveFlexibleReplay getInstance() {
		return sInstance;
	}

	/**
	 * Parses the login reply, stores session, template, room and live data, then runs the rest of
	 * startup on the calling login thread. A null reply or success=false becomes LOGIN_FAILED;
	 * missing JSON keys throw JSONException, which startPlayReplay reports through onLoginFailed.
	 */
	private void handleLoginResponse(String response) throws JSONException, DWLiveException {
		if (response == null) {
			Log.e("DWLiveFlexibleReplay", "登录回放直播间失败，result = null");
			throw new DWLiveException(ErrorCode.LOGIN_FAILED, "登陆失败");
		}
		JSONObject result = new JSONObject(response);
		boolean isSuccess = result.getBoolean("success");
		if (isSuccess) {
			JSONObject datas = result.getJSONObject("datas");
			sessionId = datas.getString("sessionId");
			templateInfo = new TemplateInfo(datas.getJSONObject("template"));

			JSONObject live = datas.getJSONObject("live");
			encryptRecordVideoId = live.getString("encryptRecordvideoId");

			encryptRecordId = datas.getString("encryptRecordId");

			JSONObject room = datas.getJSONObject("room");
			roomInfo = new RoomInfo(room);

			JSONObject liveInfo = datas.getJSONObject("live");
			replayLiveInfo = new ReplayLiveInfo(liveInfo);

			// Started before requestPlayInfo because startPlayer may route playback through this
			// server's port.
			startDrmServer();
			if (listener != null) {
				listener.onLogin(roomInfo, templateInfo);
			}

			JSONObject pusherNode = datas.getJSONObject("pusherNode");

			String encryptId = room.getString("encryptId");

			// Built from the room's encryptId and the secure flag; connectSocket reads it.
			pusherUrl = SocketIOHelper.getReplayPusherUrl(pusherNode,
					sessionId, secure, "primary", encryptId);
			// DWLiveException and URISyntaxException from these steps are only logged and skip the
			// steps after the one that failed; a JSONException still escapes to the caller.
			try {
				if (sessionId == null) {
					Log.e("DWLiveFlexibleReplay", "sessionId == null");
					return;
				}
				connectSocket();
				requestPlayInfo();
				requestCallbackInfo();
			} catch (DWLiveException e) {
				Log.e("DWLiveFlexibleReplay", "开始回放失败，DWLiveException：" + e.getLocalizedMessage());
			} catch (URISyntaxException e) {
				Log.e("DWLiveFlexibleReplay", "开始回放失败，URISyntaxException：" + e.getLocalizedMessage());
			}
		} else {
			Log.e("DWLiveFlexibleReplay", "登录回放直播间失败，!isSuccess");
			throw new DWLiveException(ErrorCode.LOGIN_FAILED, result.getString("msg"));
		}
	}

	/**
	 * Gets a socket for pusherUrl from SocketIOPool and connects it; a null socket is skipped, and
	 * only a connect log listener is attached.
	 */
	private void connectSocket() throws URISyntaxException, DWLiveException {

		Log.w("DWLiveFlexibleReplay", "初始化SocketIO");

		IO.Options options = new IO.Options();
		socket = SocketIOPool.getSocketIO(pusherUrl, options);
		if (socket != null) {
			socket.on("connect", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					Log.w("DWLiveFlexibleReplay", "socket connected");
				}
			});
			socket.connect();
		}
	}

	/**
	 * Fetches play addresses and then starts the player, on the login thread. rnd is a random
	 * value from 0 to 9999. recordid is put twice, and the map keeps the later value,
	 * encryptRecordId.
	 */
	private void requestPlayInfo() throws JSONException, DWLiveException {
		Random rd = new Random();
		int rnd = rd.nextInt(10000);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("recordid", recordId);
		params.put("videoid", encryptRecordVideoId);
		params.put("recordid", encryptRecordId);
		params.put("rnd", rnd + "");
		String response = DWHttpRequest.retrieve("https://view.live-replay.example/api/vod/v2/play/mobilesdk?"
				+ HttpUtil.createQueryString(params), 10000);
		parsePlayInfo(response);
		startPlayer();
	}

	/**
	 * Fetches chat, Q&A and whiteboard history with the plain roomId and recordId. Because it runs
	 * after requestPlayInfo, a failure there means this is never called.
	 */
	private void requestCallbackInfo() throws JSONException, DWLiveException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("roomid", roomId);
		params.put("recordid", recordId);
		String res = DWHttpRequest.retrieve("https://view.live-replay.example/api/view/callback/info?"
				+ HttpUtil.createQueryString(params), 10000);
		handleCallbackInfo(res);
	}

	/**
	 * Each history section is parsed only when its template flag equals "1". Whiteboard data also
	 * needs a DocView set before this runs, or no draw events are ever dispatched. A null reply is
	 * NETWORK_ERROR and success=false is PROCESS_FAIL.
	 */
	private void handleCallbackInfo(String response) throws JSONException, DWLiveException {
		if (response != null) {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				JSONObject meta = json.getJSONObject("datas").getJSONObject("meta");
				if ("1".equals(templateInfo.getChatView())) {
					parseChatLog(meta.getJSONArray("chatLog"));
				}
				if ("1".equals(templateInfo.getQaView())) {
					parseQuestions(meta.getJSONArray("question"));
					parseAnswers(meta.getJSONArray("answer"));
					notifyQaMessages();
				}
				if ("1".equals(templateInfo.getPdfView()) && docView != null) {
					// Fresh lists, so events from an earlier session are not mixed in.
					replayItems = new ArrayList<ReplayDrawInterface>();
					pageInfos = new ArrayList<ReplayPageInfo>();
					parseDrawData(meta.getJSONArray("draw"));
					parsePageChanges(meta.getJSONArray("pageChange"));
					parseAnimations(meta.getJSONArray("animation"));
					// Collections.sort is stable, so events with the same time keep parse order:
					// draw data, then page changes, then animations. For example, a draw and a
					// page change both at 5 s are dispatched as the draw first, then the page
					// change.
					Collections.sort(replayItems, new Comparator<ReplayDrawInterface>() {
						@Override
						public int compare(ReplayDrawInterface rdi1, ReplayDrawInterface rdi2) {
							return Integer.compare(rdi1.getTime(), rdi2.getTime());
						}
					});
					Collections.sort(pageInfos, new Comparator<ReplayPageInfo>() {
						@Override
						public int compare(ReplayPageInfo rpi1, ReplayPageInfo rpi2) {
							return Integer.compare(rpi1.getTime(), rpi2.getTime());
						}
					});
					// Clears the views and copies the sorted list into pendingItems, so playback
					// starts from an empty board.
					resetDrawState();
				}
			} else {
				throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取历史信息失败");
			}
		} else {
			throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
		}
	}

	/**
	 * The TreeSet orders and de-duplicates by ReplayChatMsg's comparator; of entries it ranks
	 * equal, only the first is kept.
	 */
	private void parseChatLog(JSONArray chatLog) throws JSONException {
		chatMessages = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
		for (int i = 0; i < chatLog.length(); i++) {
			ReplayChatMsg replayChatMsg = new ReplayChatMsg(chatLog.getJSONObject(i));
			chatMessages.add(replayChatMsg);
		}
		if (listener != null) {
			listener.onChatMessage(chatMessages);
		}
	}

	/**
	 * Keys each question by its question id; a later duplicate id replaces the earlier entry.
	 */
	private void parseQuestions(JSONArray questionList) throws JSONException {
		questionMap = new HashMap<String, ReplayQAMsg>();
		for (int i = 0; i < questionList.length(); i++) {
			ReplayQAMsg msg = new ReplayQAMsg();
			msg.setQuestionMsg(questionList.getJSONObject(i));
			questionMap.put(msg.getReplayQuestionMsg().getQuestionId(), msg);
		}
	}

	/**
	 * Attaches each non-private answer (isPrivate != 1) to the question whose id equals the
	 * answer's encryptId; answers with no matching question are dropped. This needs questionMap
	 * from parseQuestions.
	 */
	private void parseAnswers(JSONArray answerList) throws JSONException {
		for (int i = 0; i < answerList.length(); i++) {
			if (answerList.getJSONObject(i).getInt("isPrivate") != 1) {
				String questionId = answerList.getJSONObject(i).getString("encryptId");
				ReplayQAMsg qaMsg = questionMap.get(questionId);
				if (qaMsg != null) {
					qaMsg.setAnswerMsg(answerList.getJSONObject(i));
				}
			}
		}
	}

	/**
	 * Sorted with ReplayQAMsg's comparator, so questions that it ranks equal collapse into one.
	 */
	private void notifyQaMessages() {
		qaMessages = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
		qaMessages.addAll(questionMap.values());
		if (listener != null) {
			listener.onQuestionAnswer(qaMessages);
		}
	}

	private void parseDrawData(JSONArray drawData) throws JSONException {
		for (int i = 0; i < drawData.length(); i++) {
			JSONObject dataObject = drawData.getJSONObject(i);
			ReplayDrawData replayDrawData = new ReplayDrawData(dataObject);
			replayItems.add(replayDrawData);
		}
	}

	/**
	 * Each page-change entry feeds two lists: pageInfos, and the event list as a ReplayPageChange
	 * carrying the secure flag.
	 */
	private void parsePageChanges(JSONArray pageChanges) throws JSONException {
		for (int i = 0; i < pageChanges.length(); i++) {
			JSONObject pageChangeObject = pageChanges.getJSONObject(i);
			ReplayPageInfo replayPageInfo = new ReplayPageInfo(pageChangeObject);
			pageInfos.add(replayPageInfo);
			ReplayPageChange replayPageChange = new ReplayPageChange(pageChangeObject, secure);
			replayItems.add(replayPageChange);
		}
	}

	private void parseAnimations(JSONArray animations) throws JSONException {
		for (int i = 0; i < animations.length(); i++) {
			JSONObject animationObject = animations.getJSONObject(i);
			ReplayPageAnimation replayPageAnimation = new ReplayPageAnimation(
					animationObject);
			replayItems.add(replayPageAnimation);
		}
	}

	/**
	 * Accepts the reply only when isValid is present and not "false", the video array is
	 * non-empty, and its first entry has a non-empty playurl. Any other case throws
	 * GET_PLAY_URL_FAILED, and a null reply throws NETWORK_ERROR. Only the first video entry is
	 * read, and pcmToken becomes empty when absent.
	 */
	private void parsePlayInfo(String response) throws JSONException, DWLiveException {
		if (response != null) {
			JSONObject json = new JSONObject(response);
			String isValid = json.getString("isValid");
			if (!TextUtils.isEmpty(isValid)) {
				if ("false".equals(isValid)) {
					throw new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败");
				}
			} else {
				throw new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败");
			}
			JSONArray array = json.getJSONArray("video");
			if (array == null || array.length() == 0) {
				throw new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败");
			}
			playUrl = array.getJSONObject(0).optString("playurl");
			securePlayUrl = array.getJSONObject(0).optString("secureplayurl");
			if (array.getJSONObject(0).has("pcmtoken")) {
				pcmToken = array.getJSONObject(0).optString("pcmtoken");
			} else {
				pcmToken = "";
			}
			if (!TextUtils.isEmpty(playUrl)) {
				return;
			} else {
				throw new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "获取播放地址失败");
			}
		} else {
			throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
		}
	}

	/**
	 * Configures and starts the player created in startPlayReplay. The secure URL is used when
	 * secure is set and one was returned; otherwise playurl is used. A non-empty pcmToken routes
	 * that URL through the local DRM server instead. Errors are logged and not reported to the
	 * listener.
	 */
	private void startPlayer() {
		if (playUrl == null || player == null) {
			return;
		}
		try {
			// Turns on ijkplayer's SoundTouch audio processing, which is used when setPlaySpeed
			// changes speed.
			player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
			player.setSurface(surface);
			if (secure && !TextUtils.isEmpty(securePlayUrl)) {
				if (TextUtils.isEmpty(pcmToken)) {
					player.setDataSource(securePlayUrl);
				} else {
					// The source URL is percent-encoded into the url parameter of a request to the
					// local DRM server. The token is stored in the static DESUtil.token, and
					// drmServer.reset runs before the player opens the address.
					String drmPlayUrl =
							"http://127.0.0.1:" + getDrmServerPort() + "/?url=" +
									URLEncoder.encode(securePlayUrl);
					DESUtil.token = pcmToken;
					drmServer.reset();
					player.setDataSource(drmPlayUrl);
				}
			} else {
				if (TextUtils.isEmpty(pcmToken)) {
					player.setDataSource(playUrl);
				} else {
					String drmPlayUrl =
							"http://127.0.0.1:" + getDrmServerPort() + "/?url=" +
									URLEncoder.encode(playUrl);
					DESUtil.token = pcmToken;
					drmServer.reset();
					player.setDataSource(drmPlayUrl);
				}
			}
			player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(IMediaPlayer mp) {
					if (listener != null) {
						listener.onDuration(mp.getDuration());
						listener.onPrepared();
						listener.onPlayStatusChange(true);
					}
					// Progress ticks and draw dispatch begin only after the media is prepared.
					startProgressTimer();
				}
			});
			player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(IMediaPlayer mp) {
					if (listener != null) {
						listener.onCompletion();
					}
				}
			});
			player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {
					switch (what) {
						case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
							Log.w("DWLiveFlexibleReplay", "Buffering Start");
							if (listener != null) {
								listener.onBufferStart();
								listener.onPlayStatusChange(false);
							}
							break;
						case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
							Log.w("DWLiveFlexibleReplay", "Buffering End");
							// Playback is resumed explicitly when buffering ends.
							mp.start();
							if (listener != null) {
								listener.onBufferEnd();
								listener.onPlayStatusChange(true);
							}
							break;
						case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
							Log.w("DWLiveFlexibleReplay", "Video Rendering Start");
							break;
					}
					return true;
				}
			});
			player.prepareAsync();
			player.start();
		} catch (IllegalStateException e) {
			Log.e("DWLiveFlexibleReplay", "catch IllegalStateException crash, when try to play");
		} catch (Exception e) {
			Log.e("DWLiveFlexibleReplay", "catch Exception crash：" + e.getLocalizedMessage());
		}
	}

	/**
	 * Cancels any earlier task first, so a single periodic task runs per prepared player. Ticks
	 * start at once and repeat every 1000 ms on the timer thread.
	 */
	private void startProgressTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (player != null && player.isPlaying()) {
					long currentPosition = player.getCurrentPosition();
					if (listener != null) {
						// Within 500 ms of the end, the duration is reported instead of the
						// position. Example: duration 60000 and position 59700 report 60000.
						if ((player.getDuration() - player.getCurrentPosition() < 500)) {
							listener.onPlayTime(player.getDuration());
						} else {
							listener.onPlayTime(currentPosition);
						}
					}
					if (player != null && player.isPlaying() && docView != null) {
						// Events are matched in whole seconds: a position of 12345 ms dispatches
						// every pending event with a time up to 12.
						dispatchDrawEvents(currentPosition / 1000);
					}
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Clears drawn paths and page state, then rebuilds pendingItems as a copy of replayItems, so
	 * removals during dispatch never touch the full history.
	 */
	private void resetDrawState() {
		if (docImageView != null) {
			docImageView.clearDrawInfo();
		}
		if (docWebView != null) {
			docWebView.clearPageInfo();
		}
		pendingItems = new ArrayList<ReplayDrawInterface>(replayItems);
	}

	/**
	 * The loop runs on a new thread, holding this object's lock, so ticks whose work overlaps run one
	 * after another on the shared list. View work
	 * is not done here; it is sent to messageHandler as messages: 2 for page change, 11 to add a
	 * path, 3 for animation, and 12 once the batch is done.
	 */
	private synchronized void dispatchDrawEvents(final long time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (DWLiveFlexibleReplay.this) {
					if (previousPosition > time) {
						// 回退或重播操作，重新初始化，重新绘画。
						resetDrawState();
						Log.i("DWLiveFlexibleReplay", "previousPosition > time, reset draw info");
					}
					// Each dispatched event is removed, so it is sent once per pass through the
					// history.
					Iterator<ReplayDrawInterface> iterator = pendingItems.iterator();
					while (iterator.hasNext()) {
						ReplayDrawInterface replayDrawInterface = iterator.next();
						int rdTime = replayDrawInterface.getTime();
						// pendingItems is sorted by time, so the first later event ends the scan.
						if (rdTime > time) {
							break;
						}
						if (replayDrawInterface instanceof ReplayPageChange) {
							Message message = new Message();
							message.what = 2;
							message.obj = replayDrawInterface;
							messageHandler.sendMessage(message);
						} else if (replayDrawInterface instanceof ReplayDrawData) {
							Message message = new Message();
							message.what = 11;
							message.obj = replayDrawInterface;
							messageHandler.sendMessage(message);
						} else if (replayDrawInterface instanceof ReplayPageAnimation) {
							Message message = new Message();
							message.what = 3;
							message.obj = replayDrawInterface;
							messageHandler.sendMessage(message);
						}
						iterator.remove();
					}
					// Sent even when nothing was due, so the image view shows its accumulated
					// paths on every tick.
					Message message = new Message();
					message.what = 12;
					messageHandler.sendMessage(message);
					previousPosition = time;
				}
			}
		}).start();
	}

	/**
	 * Reads orientation from the application context's configuration, so context must be set
	 * first.
	 */
	final boolean isPortrait() {
		int orientation = context.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Creates and starts the DRM server only when none exists; onDestroy stops and clears it, so
	 * the next login creates a new one.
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
	 * Needs startDrmServer to have run; handleLoginResponse does this before the player starts.
	 */
	private int getDrmServerPort() {
		return drmServer.getPort();
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	/**
	 * Stored for startPlayer and applied at once to an existing player, so it can be set before or
	 * after login.
	 */
	public void setSurface(Surface surface) {
		this.surface = surface;
		if (player != null) {
			player.setSurface(surface);
		}
	}

	public void setDWLiveFlexibleReplayListener(
			DWLiveFlexibleReplayListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before history loads: handleCallbackInfo skips whiteboard data while docView
	 * is null, and the message handler uses the image and web views taken here.
	 */
	public void setDocView(DocView docView) {
		this.docView = docView;
		if (this.docView != null) {
			this.docImageView = docView.getImageView();
			this.docWebView = docView.getWebView();
		} else {
			Log.w("DWLiveFlexibleReplay", "docview is null");
		}
	}

	/**
	 * resume starts only a playable player and pause acts only on a playing one, so repeated calls
	 * do nothing.
	 */
	public void changePlayerStatus(boolean resume) {
		if (player == null) {
			Log.e("DWLiveFlexibleReplay", "palyer is null");
			return;
		}
		if (resume && player.isPlayable()) {
			player.start();
		} else if (!resume && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Seeks only a playable player. A backward seek is detected on the next tick through
	 * previousPosition, which replays draw events from the start.
	 */
	public void setSeekPosition(long position) {
		if (player == null) {
			Log.e("DWLiveFlexibleReplay", "SeekPosition Failed, player == null");
			return;
		}
		if (player.isPlayable()) {
			player.seekTo(position);
		}
	}

	public void setPlaySpeed(float speed) {
		if (player == null) {
			Log.e("DWLiveFlexibleReplay", "set Play Speed Failed, player == null");
			return;
		}
		player.setSpeed(speed);
	}

	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	public ReplayLiveInfo getReplayLiveInfo() {
		return replayLiveInfo;
	}

	/**
	 * Resets state and starts a new replay session. Empty room, user, live or record ids are only
	 * logged, and the request is still sent. The old player is released and the socket
	 * disconnected before a new IjkMediaPlayer is created on the calling thread, so startPlayer
	 * finds it. Login and all later startup run on a new thread, where JSON or DWLiveException
	 * failures go to onLoginFailed.
	 */
	public void startPlayReplay(Context context, ReplayLoginInfo replayLoginInfo) {
		this.context = context.getApplicationContext();
		if (loginParams != null) {
			loginParams.clear();
		}
		if (replayLoginInfo == null) {
			Log.e("DWLiveFlexibleReplay", "login info is null...");
			return;
		}
		if (TextUtils.isEmpty(replayLoginInfo.getRoomId()) || TextUtils.isEmpty(replayLoginInfo.getUserId())) {
			Log.e("DWLiveFlexibleReplay", "roomid or userid is empty...");
		}
		if (TextUtils.isEmpty(replayLoginInfo.getLiveId()) && TextUtils.isEmpty(replayLoginInfo.getRecordId())) {
			Log.e("DWLiveFlexibleReplay", "liveId and recordid is empty...");
		}
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
			Log.w("DWLiveFlexibleReplay", "Release Player For ReNew");
		}
		if (socket != null) {
			SocketIOPool.disConnectSocket();
		}
		// Clears whiteboard history from an earlier session before new events load.
		replayItems = new ArrayList<ReplayDrawInterface>();
		resetDrawState();
		if (loginParams == null)
			loginParams = new HashMap<String, String>();
		roomId = replayLoginInfo.getRoomId();
		userId = replayLoginInfo.getUserId();
		recordId = replayLoginInfo.getRecordId();
		loginParams.put("userid", userId);
		loginParams.put("roomid", roomId);
		loginParams.put("liveid", replayLoginInfo.getLiveId());
		loginParams.put("recordid", recordId);
		loginParams.put("viewername", replayLoginInfo.getViewerName());
		loginParams.put("viewertoken", replayLoginInfo.getViewerToken());
		player = new IjkMediaPlayer();
		Log.w("DWLiveFlexibleReplay", "Create Player");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.w("DWLiveFlexibleReplay", "开始执行登录回放直播间的操作");
					String response = DWHttpRequest.retrieve("https://view.live-replay.example/api/callback/login?"
							+ HttpUtil.createQueryString(loginParams), 10000);
					handleLoginResponse(response);
				} catch (JSONException e) {
					Log.w("DWLiveFlexibleReplay", "登录回放直播间失败，JSONException 错误信息" + e.getLocalizedMessage());
					if (listener != null) {
						listener.onLoginFailed("登录回放直播间失败，JSONException ：" + e.getLocalizedMessage());
					}
				} catch (DWLiveException e) {
					Log.w("DWLiveFlexibleReplay", "登录回放直播间失败，DWLiveException 错误信息" + e.getLocalizedMessage());
					if (listener != null) {
						listener.onLoginFailed("登录回放直播间失败，DWLiveException ：" + e.getLocalizedMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * Pauses only a playing player and reports the stop to the listener; later timer ticks skip a
	 * player that is not playing.
	 */
	public void onPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			if (listener != null) {
				listener.onPlayStatusChange(false);
			}
		}
	}

	/**
	 * Stops progress ticks, disconnects the socket, releases the player and stops the DRM server;
	 * startPlayReplay can later reuse the singleton.
	 */
	public void onDestroy() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		surface = null;
		roomInfo = null;
		replayLiveInfo = null;

		if (socket != null) {
			SocketIOPool.disConnectSocket();
		}

		if (player != null) {
			player.stop();
			player.release();
			player = null;
			Log.w("DWLiveFlexibleReplay", "Release Player");
		}

		if (drmServer != null) {
			drmServer.stop();
			drmServer = null;
		}
	}
}
