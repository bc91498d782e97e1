/*
 * Runs an RTC engine on its own looper thread so that every engine call happens on that one
 * thread. run() prepares a Looper, creates the handler and the engine, sets ready, and then loops
 * until exit() quits it. Each public action first checks whether it is already on this thread. If
 * it is not, it packs its arguments into a Message under a private action code and posts it.
 * WorkerHandler then unpacks the message and calls the same method again, this time on the worker
 * thread. Callers must call start() and then waitForReady() before any action, because handler is
 * null until run() assigns it.
 */
package com.bokecc.sdk.mobile.live.rtc;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.bokecc.common.log.base.ELog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;

public class WorkerThread extends Thread {
	private WorkerHandler handler;
	/**
	 * Written by the worker thread and polled from the caller's thread in waitForReady(); volatile
	 * makes the write visible there without locking.
	 */
	private volatile boolean ready;
	private final Context context;
	private String appId;
	private IRtcEngineEventHandler eventHandler;
	private RtcEngine rtcEngine;
	private RtcClient.RtcConnectType connectType;

	public WorkerThread(Context context, String appId, RtcClient.RtcConnectType connectType, IRtcEngineEventHandler eventHandler) {
		super();
		this.context = context;
		this.appId = appId;
		this.eventHandler = eventHandler;
		this.connectType = connectType;
	}

	/**
	 * Builds the engine only on the first call; later calls return the existing one. An empty
	 * appId, or a failure inside RtcEngine.create, throws a RuntimeException. That exception
	 * escapes run() and ends the thread, which is how waitForReady() stops waiting without ready
	 * ever becoming true.
	 */
	private RtcEngine initEngine(String appId, IRtcEngineEventHandler eventHandler) {
		if (rtcEngine == null) {
			if (TextUtils.isEmpty(appId)) {
				throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
			}
			try {
				rtcEngine = RtcEngine.create(context, appId, eventHandler);
			} catch (Exception e) {
				throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
			}
			// 直播模式
			rtcEngine.setChannelProfile(1);
			// 音频连接时不推送本地视频
			if (connectType == RtcClient.RtcConnectType.AUDIO) {
				rtcEngine.muteLocalVideoStream(true);
			}
			// Video is enabled for every connect type. For AUDIO, the mute above only stops
			// sending the local video stream.
			rtcEngine.enableVideo();
			// The log goes to <external storage>/<package name>/agora-rtc.log.
			rtcEngine.setLogFile(Environment.getExternalStorageDirectory() + File.separator
					+ context.getPackageName() + "/agora-rtc.log");
			rtcEngine.enableDualStreamMode(true);
		}
		return rtcEngine;
	}
	
	/**
	 * Returns null until run() has created the engine on the worker thread.
	 */
	public RtcEngine getRtcEngine() {
		return rtcEngine;
	}

	/**
	 * Polls every 20 ms until run() has built the handler and the engine, or run() has ended
	 * because the engine could not be created. Interrupts are logged and the loop carries on.
	 */
	public final void waitForReady() {
		// If start() has not been called yet, isAlive() is false and the method returns at once
		// with ready still false.
		while (!ready && isAlive()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		// Must come before the handler is built, because a Handler made with no Looper argument
		// binds to the current thread's looper and throws if there is none.
		Looper.prepare();

		handler = new WorkerHandler(this);

		initEngine(appId, eventHandler);
		// Set only after both the handler and the engine exist, so a caller released by
		// waitForReady() can post messages and the engine calls will find a non-null engine.
		ready = true;

		// Blocks here, dispatching WorkerHandler messages, until exit() quits the looper.
		Looper.loop();
	}

	private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;

	/**
	 * Off the worker thread, channel and token travel as a String[] and the uid in arg1;
	 * WorkerHandler unpacks them in that same order.
	 */
	public final void joinChannel(final String channel, String token, int optionalUid) {
		if (Thread.currentThread() != this) {
			Message envelope = new Message();
			envelope.what = ACTION_WORKER_JOIN_CHANNEL;
			envelope.obj = new String[] { channel, token };
			envelope.arg1 = optionalUid;
			handler.sendMessage(envelope);
			return;
		}
		
		String accessToken = token;
		// An empty token is passed to the engine as null.
		if (TextUtils.isEmpty(accessToken)) {
			accessToken = null;
		}

		if (rtcEngine == null) {
			ELog.e("WorkerThread", "RTC engine is not initialize");
			return;
		}

		// enable web sdk interoperability
		rtcEngine.enableWebSdkInteroperability(true);

		rtcEngine.joinChannel(accessToken, channel, "OpenLive", optionalUid);
		ELog.i("WorkerThread", "start joinChannel....");
	}
	
	private static final int ACTION_WORKER_LEAVE_CHANNEL = 0X2011;

	public final void leaveChannel(String channel) {
		if (Thread.currentThread() != this) {
			Message envelope = new Message();
			envelope.what = ACTION_WORKER_LEAVE_CHANNEL;
			envelope.obj = channel;
			handler.sendMessage(envelope);
			return;
		}

		// Video is disabled before leaving. The channel argument only carries through the message;
		// the engine call does not use it.
		if (rtcEngine != null) {
			rtcEngine.disableVideo();
			rtcEngine.leaveChannel();
		}
	}
	
	private static final int ACTION_WORKER_CONFIG_ENGINE = 0X2012;

	public final void configEngine(int clientRole, VideoEncoderConfiguration.VideoDimensions dimensions) {
		if (Thread.currentThread() != this) {
			Message envelope = new Message();
			envelope.what = ACTION_WORKER_CONFIG_ENGINE;
			// clientRole is boxed to Integer here and unboxed by the cast in WorkerHandler.
			envelope.obj = new Object[] { clientRole, dimensions };
			handler.sendMessage(envelope);
			return;
		}

		if (rtcEngine == null) {
			ELog.i("WorkerThread", "mRtcEngine is not initialize");
			return;
		}
		// Uses the given dimensions with 24 fps, a bitrate argument of 0 and adaptive orientation,
		// and then applies the client role.
		rtcEngine.setVideoEncoderConfiguration(
				new VideoEncoderConfiguration(dimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
						0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
		rtcEngine.setClientRole(clientRole);
	}
	
	private static final int ACTION_WORKER_PREVIEW = 0X2014;

	public final void preview(boolean start, SurfaceView view, int optionalUid) {
		if (Thread.currentThread() != this) {
			Message envelope = new Message();
			envelope.what = ACTION_WORKER_PREVIEW;
			// start and optionalUid are boxed to Boolean and Integer here; the casts in
			// WorkerHandler unbox them.
			envelope.obj = new Object[] { start, view, optionalUid };
			handler.sendMessage(envelope);
			return;
		}

		if (rtcEngine == null) {
			ELog.e("WorkerThread", "mRtcEngine is not initialize");
			return;
		}

		if (start) {
			rtcEngine.setupLocalVideo(new VideoCanvas(view, 1, optionalUid));
			rtcEngine.startPreview();
		} else {
			rtcEngine.stopPreview();
		}
	}

	private static final int ACTION_WORKER_EXIT = 0X1010;

	/**
	 * Off the worker thread this only posts ACTION_WORKER_EXIT; the shutdown itself runs on the
	 * worker.
	 */
	public final void exit() {
		if (Thread.currentThread() != this) {
			handler.sendEmptyMessage(ACTION_WORKER_EXIT);
			return;
		}

		ready = false;

		// Quitting the looper lets Looper.loop() in run() return, which ends the thread. Messages
		// still queued are not delivered.
		Looper.myLooper().quit();

		// Clearing the handler's worker reference makes any message handled after this point a
		// no-op.
		handler.detach();
	}

	/**
	 * A static nested class, so it holds no implicit reference to the outer thread. The worker is
	 * reachable only through a field that detach() clears.
	 */
	private static final class WorkerHandler extends Handler {
		private WorkerThread worker;

		WorkerHandler(WorkerThread worker) {
			this.worker = worker;
		}

		public void detach() {
			this.worker = null;
		}

		@Override
		public void handleMessage(Message msg) {
			WorkerThread thread = this.worker;
			if (thread == null) {
				return;
			}
			// Each case casts msg.obj back to the exact shape its sender packed. A different shape
			// would throw ClassCastException on the worker thread.
			switch (msg.what) {
			case ACTION_WORKER_EXIT:
				thread.exit();
				break;
			case ACTION_WORKER_JOIN_CHANNEL:
				String[] data = (String[]) msg.obj;
				thread.joinChannel(data[0], data[1], msg.arg1);
				break;
			case ACTION_WORKER_LEAVE_CHANNEL:
				thread.leaveChannel((String) msg.obj);
				break;
			case ACTION_WORKER_CONFIG_ENGINE:
				Object[] configData = (Object[]) msg.obj;
				thread.configEngine((Integer) configData[0], (VideoEncoderConfiguration.VideoDimensions) configData[1]);
				break;
			case ACTION_WORKER_PREVIEW:
				Object[] previewData = (Object[]) msg.obj;
				thread.preview((Boolean) previewData[0], (SurfaceView) previewData[1], (Integer) previewData[2]);
				break;
			}
		}
	}

}
