/*
 * Handles lottery, roll call, vote and prize events on a socket.io socket. Each registration
 * parses args[0] as JSON and forwards the fields to DWLiveListener. The roll call and vote start
 * events store their ids and publisher ids in instance fields, and sendRollCall and sendVoteResult
 * read those fields to build the reply. A reply therefore has to go through the same instance that
 * received the start event. If no start event has arrived, the fields are null, and JSONObject.put
 * with a null value removes the key, so the reply omits them. Send methods return silently when
 * the socket is null or disconnected.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocketEventHandler {

	/**
	 * 抽奖
	 */
	public void registStartLotteryListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.START_LOTTERY, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				try {
					JSONObject data = new JSONObject(args[0].toString());
					String lotteryId = data.getString("lotteryId");
					listener.onStartLottery(lotteryId);
				} catch (JSONException e) {
					// A malformed payload is logged and the event is dropped.
					Log.e("SocketEventHandler", e.getLocalizedMessage());
				}
			}
		});
	}

	public void registStopLotteryListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.STOP_LOTTERY, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				try {
					JSONObject data = new JSONObject(args[0].toString());
					String lotteryId = data.getString("lotteryId");
					listener.onStopLottery(lotteryId);
				} catch (JSONException e) {
					Log.e("SocketEventHandler", e.getLocalizedMessage());
				}
			}

		});
	}

	/**
	 * mViewer is not null-checked here, but the callback dereferences it, so it must be non-null.
	 */
	public void registWinLotteryListener(final DWLiveListener listener, Socket mSocket, final Viewer mViewer) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.WIN_LOTTERY, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				JSONObject data = null;
				try {
					data = new JSONObject(args[0].toString());
					int remainCount = data.getInt("remainNum");
					String code = data.getString("lotteryCode");
					String userId = data.getString("viewerId");
					String userName = data.getString("viewerName");
					String lotteryId = data.getString("lotteryId");
					// When winners remain, for example with remainNum 2, onStartLottery fires
					// again with the same lotteryId before the result is delivered.
					if (remainCount > 0) {
						listener.onStartLottery(lotteryId);
					}
					// A win needs both the id and the name to match the local viewer. Otherwise
					// the result is reported as a loss and the code is withheld as null.
					if (mViewer.getId().equals(userId) && mViewer.getName().equals(userName)) {
						listener.onLotteryResult(true, code, userName, lotteryId);
					} else {
						listener.onLotteryResult(false, null, userName, lotteryId);
					}
				} catch (JSONException e) {
					Log.e("SocketEventHandler", e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 点名
	 */
	private String rollcallId;
	/**
	 * Both fields are overwritten by each START_ROLLCALL event, so sendRollCall always answers the
	 * most recent roll call.
	 */
	private String rollcallPublisherId;

	public void registRollCallListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.START_ROLLCALL, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				JSONObject data = null;
				try {
					data = new JSONObject(args[0].toString());
					// Read before the ids are stored. A missing duration throws first, which
					// leaves the previous roll call's ids in place.
					int duration = data.getInt("duration");
					rollcallId = data.getString("rollcallId");
					rollcallPublisherId = data.getString("publisherId");
					listener.onRollCall(duration);
				} catch (JSONException e) {
					Log.e("SocketEventHandler", e.getLocalizedMessage());
				}
			}
		});
	}

	public void sendRollCall(Socket mSocket, String userId, String userName) {
		if (mSocket == null || !mSocket.connected()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("userId", userId);
			data.put("userName", userName);
			// If no roll call has arrived yet, these values are null and put drops both keys from
			// the reply.
			data.put("rollcallId", rollcallId);
			data.put("publisherId", rollcallPublisherId);
			mSocket.emit(SocketEventString.ANSWER_ROLLCALL, data.toString());
		} catch (JSONException e) {
			Log.e("SocketEventHandler", e.getLocalizedMessage());
		}
	}

	/**
	 * 投票
	 */
	private String voteId;
	/**
	 * These fields are set by START_VOTE and read by both sendVoteResult overloads; STOP_VOTE does
	 * not clear them.
	 */
	private String votePublisherId;

	public void registStartVoteListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.START_VOTE, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				JSONObject data = null;
				try {
					data = new JSONObject(args[0].toString());
					int topicNum = data.getInt("voteCount");
					// The raw "voteType" integer is forwarded unchanged as isSingle.
					int isSingle = data.getInt("voteType");
					voteId = data.getString("voteId");
					votePublisherId = data.getString("publisherId");
					listener.onVoteStart(topicNum, isSingle);
				} catch (JSONException e) {
					Log.e("SocketEventHandler", e.getLocalizedMessage());
				}
			}
		});
	}

	public void registStopVoteListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.STOP_VOTE, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// The payload is ignored, and the stored vote ids stay set after the vote stops.
				listener.onVoteStop();
			}
		});
	}

	/**
	 * 注册投票结果监听
	 */
	public void registVoteResultListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.VOTE_RESULT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				try {
					JSONObject object = new JSONObject(args[0].toString());
					listener.onVoteResult(object);
				} catch (JSONException e) {
					Log.e("SocketEventHandler", e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 注册 奖品派发监听
	 */
	public void registPrizeSendListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.PRIZE_SEND, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				try {
					JSONObject object = new JSONObject(args[0].toString());
					String userId = object.getString("viewerId");
					String userName = object.getString("viewerName");
					// The "type" field is what is forwarded as prizeId.
					int prizeId = object.getInt("type");
					listener.onPrizeSend(prizeId, userId, userName);
				} catch (JSONException e) {
					Log.e("SocketEventHandler", e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 发送单选投票结果
	 */
	public void sendVoteResult(Socket mSocket, int optionId) {
		if (mSocket == null || !mSocket.connected()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("voteId", voteId);
			// A single choice is sent as a plain number, for example "voteOption":2.
			data.put("voteOption", optionId);
			data.put("publisherId", votePublisherId);
			mSocket.emit(SocketEventString.REPLY_VOTE, data.toString());
		} catch (JSONException e) {
			Log.e("SocketEventHandler", e.getLocalizedMessage());
		}
	}

	/**
	 * 发送多选投票结果
	 */
	public void sendVoteResult(Socket mSocket, ArrayList<Integer> optionId) {
		if (mSocket == null || !mSocket.connected()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("voteId", voteId);
			// Multiple choices are sent as a JSON array under the same key, for example [1,3]
			// becomes "voteOption":[1,3].
			data.put("voteOption", new JSONArray(optionId));
			data.put("publisherId", votePublisherId);
			mSocket.emit(SocketEventString.REPLY_VOTE, data.toString());
		} catch (JSONException e) {
			Log.e("SocketEventHandler", e.getLocalizedMessage());
		}
	}

}
