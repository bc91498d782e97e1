/*
 * Registers socket.io listeners for chat events and sends chat messages through the same socket.
 * Each registration returns without registering when a required argument is null. Otherwise its
 * callback parses args[0] as JSON text and passes the result to the matching DWLiveListener
 * method. Chat is gated by TemplateInfo.getChatView(): when it equals "0", incoming chat events
 * are dropped, and the send methods report a permission notice through onInformation instead of
 * emitting. The callbacks read info at event time rather than at registration, so a later change
 * to the chat view value affects listeners that are already registered.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.TimeUtil;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can serve any number of sockets.
 */
public final class SocketChatHandler {

	/**
	 * 注册公聊监听
	 */
	public void registPublicChatMessageListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		// Unlike most of the other registrations, info is not checked here, yet the callback calls
		// info.getChatView(). Callers must therefore pass a non-null info.
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.CHAT_MESSAGE, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// Written as "0".equals(...) so that a null chat view does not throw and is
				// treated as allowed.
				if ("0".equals(info.getChatView())) {
					return;
				}
				try {
					ChatMessage chatInfo = new ChatMessage(new JSONObject(args[0].toString()), true);
					listener.onPublicChatMessage(chatInfo);
				} catch (JSONException e) {
					// A parse failure is logged and the event is dropped without reaching the
					// listener.
					Log.e("SocketChatHandler", e.getMessage());
				}
			}
		});
	}

	/**
	 * 注册公聊状态变更监听
	 */
	public void registChatMessageStatusListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		if (listener == null || mSocket == null) {
			return;
		}
		mSocket.on(SocketEventString.CHAT_MESSAGE_STATUS_MANAGER, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				if ("0".equals(info.getChatView())) {
					return;
				}
				// The payload is forwarded as raw text without parsing, so there is no JSON
				// failure path here.
				listener.onChatMessageStatus(args[0].toString());
			}
		});
	}

	/**
	 * 注册自定义消息监听
	 * 
	 */
	public void registCustomMessageListener(final DWLiveListener listener, Socket mSocket) {
		if (listener == null || mSocket == null) {
			return;
		}
		// Custom messages are not gated by the chat view and need no TemplateInfo.
		mSocket.on(SocketEventString.CUSTOM_MESSAGE, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				try {
					JSONObject data = new JSONObject(args[0].toString());
					// A payload without a "message" key throws JSONException, which is logged and
					// dropped.
					String msg = data.getString("message");
					listener.onCustomMessage(msg);
				} catch (JSONException e) {
					Log.e("SocketChatHandler", e.getMessage());
				}
			}
		});
	}

	/**
	 * 注册私有聊天监听
	 */
	public void registPrivateChatListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		if (listener == null || mSocket == null || info == null) {
			return;
		}
		mSocket.on(SocketEventString.PRIVATE_CHAT, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				if ("0".equals(info.getChatView())) {
					return;
				}
				try {
					PrivateChatInfo privateChatInfo = new PrivateChatInfo(new JSONObject(args[0].toString()));
					listener.onPrivateChat(privateChatInfo);

				} catch (JSONException e) {
					Log.e("SocketChatHandler", e.getMessage());
				}

			}
		});
	}

	/**
	 * 注册自己发送私聊消息监听
	 */
	public void registPrivateChatSelfListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		if (listener == null || mSocket == null || info == null) {
			return;
		}
		mSocket.on(SocketEventString.PRIVATE_CHAT_SELF, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if ("0".equals(info.getChatView())) {
					return;
				}
				try {
					// Parsed exactly like PRIVATE_CHAT but routed to onPrivateChatSelf.
					PrivateChatInfo privateChatInfo = new PrivateChatInfo(new JSONObject(args[0].toString()));
					listener.onPrivateChatSelf(privateChatInfo);

				} catch (JSONException e) {
					Log.e("SocketChatHandler", e.getMessage());
				}
			}
		});
	}

	/**
	 * 注册自己被禁言用户公聊监听
	 */
	public void registSilenceUserChatMessageListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		if (listener == null || mSocket == null || info == null) {
			return;
		}
		mSocket.on(SocketEventString.SILENCE_USER_CHAT_MESSAGE, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				if ("0".equals(info.getChatView())) {
					return;
				}
				try {
					ChatMessage chatInfo = new ChatMessage(new JSONObject(args[0].toString()), true);
					listener.onSilenceUserChatMessage(chatInfo);
				} catch (JSONException e) {
					Log.e("SocketChatHandler", e.getMessage());
				}
			}
		});
	}

	/**
	 * 注册禁言消息监听
	 */
	public void registBanChatMessageListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		if (listener == null || mSocket == null || info == null) {
			return;
		}
		mSocket.on(SocketEventString.BAN_CHAT, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				if ("0".equals(info.getChatView())) {
					return;
				}
				try {
					JSONObject object = new JSONObject(args[0].toString());
					// A missing or non-integer "mode" throws JSONException, which this handler
					// prints with printStackTrace instead of logging.
					int mode = object.getInt("mode");
					listener.onBanChat(mode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册解除禁言消息监听
	 */
	public void registUnBanChatMessageListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		if (listener == null || mSocket == null || info == null) {
			return;
		}
		mSocket.on(SocketEventString.UNBAN_CHAT, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				if ("0".equals(info.getChatView())) {
					return;
				}
				try {
					JSONObject object = new JSONObject(args[0].toString());
					int mode = object.getInt("mode");
					listener.onUnBanChat(mode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册封禁消息监听
	 */
	public void registerBanDeleteChatMessageListener(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info) {
		if (listener == null || mSocket == null || info == null) {
			return;
		}
		mSocket.on(SocketEventString.BAN_DELETE_CHAT, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				if ("0".equals(info.getChatView())) {
					return;
				}
				try {
					JSONObject object = new JSONObject(args[0].toString());
					// A payload without "viewerId" is ignored silently rather than raising
					// JSONException.
					if (!object.has("viewerId")) {
						return;
					}
					String id = object.getString("viewerId");
					if (listener != null) {
						listener.onBanDeleteChat(id);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 向大家发送聊天
	 */
	public void sendPublicChatMsg(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info, String msg) {
		// The listener may be null here; it is only needed for the permission notice.
		if (mSocket == null || info == null) {
			return;
		}
		if ("0".equals(info.getChatView())) {
			if (listener != null) {
				listener.onInformation("您没有聊天的权限");
			}
			return;
		}
		// When the socket is disconnected the message is dropped and nobody is notified.
		if (mSocket.connected()) {
			mSocket.emit(SocketEventString.CHAT_MESSAGE, msg);
		}
	}
	
	/**
	 * Same checks as sendPublicChatMsg. socket.io-client 1.0.2 has no emitNoBuffer, so it emits as sendPublicChatMsg does.
	 */
	public void sendPublicChatMsgNoBuffer(final DWLiveListener listener, Socket mSocket,
			final TemplateInfo info, String msg) {
		if (mSocket == null || info == null) {
			return;
		}
		if ("0".equals(info.getChatView())) {
			if (listener != null) {
				listener.onInformation("您没有聊天的权限");
			}
			return;
		}
		if (mSocket.connected()) {
			mSocket.emit(SocketEventString.CHAT_MESSAGE, msg);
		}
	}

	/**
	 * 向指定用户发送私有聊天
	 */
	public void sendPrivateChatMsg(final DWLiveListener listener, Socket mSocket, final TemplateInfo info,
			Viewer mViewer, String viewerId, String msg) {
		if (mSocket == null || info == null || mViewer == null) {
			return;
		}
		if ("0".equals(info.getChatView())) {
			if (listener != null) {
				listener.onInformation("您没有聊天的权限");
			}
			return;
		}
		if (mSocket.connected()) {
			PrivateChatInfo privateInfo = new PrivateChatInfo();
			// The sender's id and name come from mViewer, the role is always "student", and the
			// time comes from TimeUtil.getCurrentTime().
			privateInfo.setFromUserId(mViewer.getId()).setFromUserName(mViewer.getName())
					.setFromUserRole("student").setToUserId(viewerId).setMsg(msg)
					.setTime(TimeUtil.getCurrentTime());
			// Emitted under the same event name that registPrivateChatListener listens on.
			mSocket.emit(SocketEventString.PRIVATE_CHAT, privateInfo.getPrivateChatJsonStr());
		}
	}
}
