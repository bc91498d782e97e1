/*
 * Represents one private chat message between two users. It is parsed from a JSON object, built up
 * through chaining setters, and can be serialized back to JSON with getPrivateChatJsonStr. Parsing
 * errors are logged rather than thrown, so an object always results even from incomplete input.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatInfo {
	private String fromUserId;//消息发送者的ID
	private String fromUserName;//消息发送者的显示名字
	private String fromUserRole;//消息发送者角色
	private String fromUserAvatar;//消息发送者的头像地址
	private String toUserId;//私聊对象的ID
	private String toUserName;//私聊对象的显示名字
	private String msg;//消息体
	private String time;//消息时间

	/**
	 * Log tag used by both catch blocks.
	 */
	String tag = PrivateChatInfo.class.getSimpleName();
	public PrivateChatInfo(){
		
	}

	/**
	 * A JSONException is caught and logged, so a missing required key such as msg leaves that
	 * field and every later one null while the earlier fields keep their values.
	 */
	public PrivateChatInfo(JSONObject jsonObject) {
		try {
			this.fromUserId = jsonObject.getString("fromuserid");
			this.fromUserName = jsonObject.getString("fromusername");
			// optString yields an empty string rather than throwing when fromuserrole is absent.
			this.fromUserRole = jsonObject.optString("fromuserrole");
			this.toUserId = jsonObject.getString("touserid");
			this.msg = jsonObject.getString("msg");
			// tousername and fromuseravatar are optional and stay null when absent.
			if(jsonObject.has("tousername"))
				this.toUserName = jsonObject.getString("tousername");
			if (jsonObject.has("fromuseravatar")) {
				this.fromUserAvatar = jsonObject.getString("fromuseravatar");
			}

			this.time = jsonObject.getString("time");
		} catch (JSONException e) {
			Log.e(tag, e.getLocalizedMessage());
		}
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public PrivateChatInfo setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
		return this;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public PrivateChatInfo setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
		return this;
	}

	public String getFromUserRole() {
		return fromUserRole;
	}

	public PrivateChatInfo setFromUserRole(String fromUserRole) {
		this.fromUserRole = fromUserRole;
		return this;
	}

	public String getFormUserAvatar() {
		return fromUserAvatar;
	}

	/**
	 * Unlike the other setters, this one returns void, so it cannot be chained.
	 */
	public void setFormUserAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}

	public String getToUserId() {
		return toUserId;
	}

	public PrivateChatInfo setToUserId(String toUserId) {
		this.toUserId = toUserId;
		return this;
	}

	public String getMsg() {
		return msg;
	}

	public PrivateChatInfo setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public String getTime() {
		return time;
	}

	public PrivateChatInfo setTime(String time) {
		this.time = time;
		return this;
	}

	/**
	 * toUserName is not written, so it is lost on a round trip through this string. Any null field
	 * is left out, because JSONObject.put with a null value drops the key. null is returned only
	 * after a logged JSONException.
	 */
	public String getPrivateChatJsonStr(){
		JSONObject  jsonObject = new JSONObject();
		try {			
			jsonObject.put("fromuserid", fromUserId);
			jsonObject.put("fromusername", fromUserName);
			jsonObject.put("fromuserrole", fromUserRole);
			jsonObject.put("fromuseravatar", fromUserAvatar);
			jsonObject.put("touserid", toUserId);
			jsonObject.put("msg", msg);
			jsonObject.put("time", time);
			
			return jsonObject.toString();
		} catch (JSONException e) {
			Log.e(tag, e.getLocalizedMessage());
		}
		return null;
	}

	public String getToUserName() {
		return toUserName;
	}

	public PrivateChatInfo setToUserName(String toUserName) {
		this.toUserName = toUserName;
		return this;
	}
}
