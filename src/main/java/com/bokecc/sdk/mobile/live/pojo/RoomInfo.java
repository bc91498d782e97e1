/*
 * Holds a live room's settings, filled either by the JSON constructor or by an empty constructor
 * followed by one parse(key, value) call per key. The two paths give different defaults for absent
 * keys. With the JSON constructor, a missing showUserCount is 1 and a missing liveStartTime is "".
 * With the empty constructor, they stay 0 and null. documentDisplayMode starts at 1 on both paths.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     直播房间信息
 * </p>
 */
public class RoomInfo {
	/**
	 * 直播房间id
	 */
	private String id;

	/**
	 * 直播房间名称
	 */
	private String name;

	/**
	 * 直播房间描述
	 */
	private String desc;

	/**
	 * 手机播放密码
	 */
	private String playPass;

	/**
	 * 是否开启回看
	 */
	private int dvr; // 是否开启回看

	/**
	 * 延迟时间
	 */
	private int delayTime; // 延迟时间

	/**
	 * 是否支持多清晰度
	 */
	private int multiQuality;

	/**
	 * 文档显示模式
	 */
	private int documentDisplayMode = 1;

	/**
	 * 房间状态
	 */
	private int isBan;

	/**
	 * 显示在线人数状态
	 */
	private int showUserCount;

	/**
	 * 直播倒计时
	 */
	private int liveCountdown;

	/**
	 * 是否开启弹幕功能
	 */
	private int barrage;

	/**
	 * 跑马灯是否开启
	 */
	private int openMarquee;

	/**
	 * 倒计时是否开启
	 */
	private int openLiveCountdown;

	/**
	 * 直播开始时间
	 */
	private String liveStartTime;

	/**
	 * 录播信息
	 */
	private BaseRecordInfo baseRecordInfo;

	/**
	 * Every field keeps its Java default (0 or null) except documentDisplayMode, which is 1, until
	 * parse or the setters change it.
	 */
	public RoomInfo() {}

	/**
	 * "id", "name", "desc" and "playPass" are required and throw JSONException when missing. Every
	 * other key is optional.
	 */
	public RoomInfo(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("id");
		name = jsonObject.getString("name");
		desc = jsonObject.getString("desc");
		playPass = jsonObject.getString("playPass");
		// dvr, delayTime, barrage, openMarquee and openLiveCountdown have no else branch and stay
		// 0 when their key is absent.
		if(jsonObject.has("dvr")){
			dvr = jsonObject.getInt("dvr");
		}
		if(jsonObject.has("delayTime")){
			delayTime = jsonObject.getInt("delayTime");
		}
		if (jsonObject.has("multiQuality")) {
			multiQuality = jsonObject.getInt("multiQuality");
		} else {
			multiQuality = 0; // 默认不支持
		}
		if (jsonObject.has("documentDisplayMode")) {
			documentDisplayMode = jsonObject.getInt("documentDisplayMode");
		} else {
			documentDisplayMode = 1;
		}
		if (jsonObject.has("isBan")) {
			isBan = jsonObject.getInt("isBan");
		} else {
			isBan = 0;
		}
		// An absent showUserCount means 1 here, unlike the empty constructor, where it stays 0.
		if (jsonObject.has("showUserCount")) {
			showUserCount = jsonObject.getInt("showUserCount");
		} else {
			showUserCount = 1;
		}
		if (jsonObject.has("liveCountdown")) {
			liveCountdown = jsonObject.getInt("liveCountdown");
		} else {
			liveCountdown = 0;
		}
		if (jsonObject.has("barrage")) {
			barrage = jsonObject.getInt("barrage");
		}
		if (jsonObject.has("openMarquee")) {
			openMarquee = jsonObject.getInt("openMarquee");
		}
		if (jsonObject.has("openLiveCountdown")) {
			openLiveCountdown = jsonObject.getInt("openLiveCountdown");
		}
		if(jsonObject.has("liveStartTime")){
			liveStartTime = jsonObject.getString("liveStartTime");
		}else {
			liveStartTime = "";
		}
		// Without the key, baseRecordInfo stays null, so callers of getBaseRecordInfo must check
		// for null.
		if (jsonObject.has("baseRecordInfo")) {
			baseRecordInfo = new BaseRecordInfo(jsonObject.getJSONObject("baseRecordInfo"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getBarrage() {
		return barrage;
	}

	public void setBarrage(int barrage) {
		this.barrage = barrage;
	}

	public String getPlayPass() {
		return playPass;
	}

	public void setPlayPass(String playPass) {
		this.playPass = playPass;
	}

	public int getDvr() {
		return dvr;
	}

	public void setDvr(int dvr) {
		this.dvr = dvr;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	/**
	 * multiQuality and documentDisplayMode have no setters. After construction, only parse can
	 * change them.
	 */
	public int getMultiQuality() {
		return multiQuality;
	}
	
	public int getDocumentDisplayMode() {
		return documentDisplayMode;
	}

	public void setIsBan(int isBan) {
		this.isBan = isBan;
	}

	public int getIsBan() {
		return isBan;
	}

	public int getShowUserCount() {
		return showUserCount;
	}
	
	/**
	 * Returns liveStartTime: "" when the JSON constructor found no key, and null on an
	 * empty-constructor object that was never given one.
	 */
	public String getEstimateStartTime() {
		return liveStartTime;
	}
	
	public int getLiveCountdown() {
		return liveCountdown;
	}

	public void setLiveCountdown(int liveCountdown) {
		this.liveCountdown = liveCountdown;
	}

	public BaseRecordInfo getBaseRecordInfo() {
		return baseRecordInfo;
	}

	public void setBaseRecordInfo(BaseRecordInfo baseRecordInfo) {
		this.baseRecordInfo = baseRecordInfo;
	}

	public int getOpenMarquee() {
		return openMarquee;
	}

	public void setOpenMarquee(int openMarquee) {
		this.openMarquee = openMarquee;
	}

	public int getOpenLiveCountdown() {
		return openLiveCountdown;
	}

	public void setOpenLiveCountdown(int openLiveCountdown) {
		this.openLiveCountdown = openLiveCountdown;
	}

	/**
	 * Sets the one field named by key and ignores unknown keys. A null key throws
	 * NullPointerException from the string switch. Int fields go through String.valueOf then
	 * Integer.valueOf, so both Integer 2 and String "2" give 2. "2.0" or "abc" throws
	 * NumberFormatException, which is unchecked and not declared. A null value becomes the text
	 * "null" in String fields and throws for int fields.
	 */
	public void parse(String key, Object value) throws JSONException {
		switch (key) {
			case "id":
				this.id = String.valueOf(value);
				break;
			case "name":
				this.name = String.valueOf(value);
				break;
			case "desc":
				this.desc = String.valueOf(value);
				break;
			case "playPass":
				this.playPass = String.valueOf(value);
				break;
			case "dvr":
				this.dvr = Integer.valueOf(String.valueOf(value));
				break;
			case "delayTime":
				this.delayTime = Integer.valueOf(String.valueOf(value));
				break;
			case "multiQuality":
				this.multiQuality = Integer.valueOf(String.valueOf(value));
				break;
			case "documentDisplayMode":
				this.documentDisplayMode = Integer.valueOf(String.valueOf(value));
				break;
			case "isBan":
				this.isBan = Integer.valueOf(String.valueOf(value));
				break;
			case "showUserCount":
				this.showUserCount = Integer.valueOf(String.valueOf(value));
				break;
			case "liveCountdown":
				this.liveCountdown = Integer.valueOf(String.valueOf(value));
				break;
			case "barrage":
				this.barrage = Integer.valueOf(String.valueOf(value));
				break;
			case "openMarquee":
				this.openMarquee = Integer.valueOf(String.valueOf(value));
				break;
			case "openLiveCountdown":
				this.openLiveCountdown = Integer.valueOf(String.valueOf(value));
				break;
			case "liveStartTime":
				this.liveStartTime = String.valueOf(value);
				break;
			case "baseRecordInfo":
				// The value's string form is parsed as JSON, so either a JSONObject or its JSON
				// text works. Any other text throws JSONException.
				this.baseRecordInfo = new BaseRecordInfo(new JSONObject(String.valueOf(value)));
				break;
		}
	}
}
