/*
 * Models one Q&A question, filled in one of three ways: from a live message object, from a history
 * record through setHistoryQuestion, or through the setters. The live and history formats use
 * different key names for the same fields, such as "id" against "encryptId", so each path has its
 * own reader. Most setters return this so that calls can be chained. setGroupId and setIsPublish
 * return nothing.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答问题类
 */
public class Question {
	private String id;
	private String content;
	private String questionUserId;
	private String questionUserName;
	private String time;
	private String userAvatar;
	private String groupId;
	private int isPublish;
	
	public Question() {

	}

	public Question(JSONObject jsonObject) throws JSONException {
		// A message whose action is not "question" leaves every field null and isPublish 0 without
		// an error. A missing "action" key still throws JSONException.
		if (!"question".equals(jsonObject.getString("action"))) {
			return;
		}
		
		// "time" is read from the outer message, but the other fields come from its nested "value"
		// object.
		time = jsonObject.getString("time");
		JSONObject value = jsonObject.getJSONObject("value");
		id = value.getString("id");
		content = value.getString("content");
		questionUserId = value.getString("userId");
		questionUserName = value.getString("userName");
		userAvatar = value.getString("userAvatar");
		// A missing groupId becomes an empty string rather than null, so callers can compare it
		// without a null check.
		if (value.has("groupId")) {
			groupId = value.getString("groupId");
		} else {
			groupId = "";
		}
	}

	/**
	 * Overwrites the fields from a history record, so it can be called on a bare new Question().
	 * The time is read as an int and stored as text, so 125 becomes "125". A non-numeric time
	 * throws JSONException.
	 */
	public void setHistoryQuestion(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("encryptId");
		time = String.valueOf(jsonObject.getInt("time"));
		content = jsonObject.getString("content");
		questionUserId = jsonObject.getString("questionUserId");
		questionUserName = jsonObject.getString("questionUserName");
		userAvatar = jsonObject.getString("questionUserAvatar");
		// When "isPublish" is absent, the previous value is kept: 0 on a new object.
		if (jsonObject.has("isPublish")) {
			isPublish = jsonObject.getInt("isPublish");
		}
		if (jsonObject.has("groupId")) {
			groupId = jsonObject.getString("groupId");
		} else {
			groupId = "";
		}
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Returns this, so calls such as new Question().setId(a).setContent(b) can be chained.
	 */
	public Question setId(String id) {
		this.id = id;
		return this;
	}

	public Question setContent(String content) {
		this.content = content;
		return this;
	}

	public Question setQuestionUserId(String questionUserId) {
		this.questionUserId = questionUserId;
		return this;
	}

	public Question setQuestionUserName(String questionUserName) {
		this.questionUserName = questionUserName;
		return this;
	}

	public Question setTime(String time) {
		this.time = time;
		return this;
	}
	
	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getQuestionUserId() {
		return questionUserId;
	}

	public String getQuestionUserName() {
		return questionUserName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public Question setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
		return this;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getIsPublish() {
		return isPublish;
	}

	public void setIsPublish(int isPublish) {
		this.isPublish = isPublish;
	}

	@Override
	public String toString() {
		// groupId and isPublish are not included in this text.
		return "Question{" +
				"id='" + id + '\'' +
				", content='" + content + '\'' +
				", questionUserId='" + questionUserId + '\'' +
				", questionUserName='" + questionUserName + '\'' +
				", time='" + time + '\'' +
				", userAvatar='" + userAvatar + '\'' +
				'}';
	}
}
