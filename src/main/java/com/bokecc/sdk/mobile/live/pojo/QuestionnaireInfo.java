/*
 * Turns a questionnaire JSON object into its id, title, submit flag, force flag and an ordered
 * list of subjects, each with its own options. The outer constructor builds every Subject, and
 * each Subject builds its Options. These inner classes are not static, so they can only be created
 * through an enclosing QuestionnaireInfo. Any missing required key throws JSONException and aborts
 * the whole parse.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireInfo {
	
	private String id;
	private String title;
	private int submitedAction; // 是否已提交 1已提交 0未提交
	private ArrayList<Subject> subjects;
	private int forcibly; // 是否需要强制提交
	
	/**
	 * The keys "id", "title" and "subjects" are required. "submitedAction" and "forcibly" fall
	 * back to 0 when absent.
	 */
	public QuestionnaireInfo(JSONObject jsonObject) throws JSONException{
		id = jsonObject.getString("id");
		title = jsonObject.getString("title");
		if (jsonObject.has("submitedAction")) {
			submitedAction = jsonObject.getInt("submitedAction");
		} else {
			submitedAction = 0; // 默认为没有提交
		}
		
		// Subjects keep the order of the JSON array and are not sorted by their index field.
		subjects = new ArrayList<Subject>();
		JSONArray subArray = jsonObject.getJSONArray("subjects");
		for (int i = 0; i < subArray.length(); i++) {
			JSONObject subObject = subArray.getJSONObject(i);
			final Subject subject = new Subject(subObject);
			subjects.add(subject);
		}
		
		if (jsonObject.has("forcibly")) {
			forcibly = jsonObject.getInt("forcibly");
		} else {
			forcibly = 0;
		}
	}
	
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the list held by this object, so changes made by a caller are seen by every other
	 * holder of it.
	 */
	public ArrayList<Subject> getSubjects() {
		return subjects;
	}
	
	public int getSubmitedAction() {
		return submitedAction;
	}
	
	public int getForcibly() {
		return forcibly;
	}

	/**
	 * One question of the questionnaire. "id", "index", "type" and "content" are required.
	 */
	public class Subject {
		private String id;
		private int index;
		private int type; //0，单选 1，多选 2，单项填空 3，多项填空
		private String content;
		private ArrayList<Option> options;
		
		public Subject(JSONObject jsonObject) throws JSONException {
			id = jsonObject.getString("id");
			index = jsonObject.getInt("index");
			type = jsonObject.getInt("type");
			content = jsonObject.getString("content");
			
			// The options list is never null. For fill-in types 2 and 3 it stays empty even when
			// the JSON carries "options", and for type 0 or 1 it also stays empty when the key is
			// missing.
			options = new ArrayList<Option>();
			if ((type == 0 || type == 1) && jsonObject.has("options")) {
				JSONArray optArray = jsonObject.getJSONArray("options");
				for (int i = 0; i < optArray.length(); i++) {
					JSONObject optObject = optArray.getJSONObject(i);
					final Option option = new Option(optObject);
					options.add(option);
				}
			}
		}

		public String getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}

		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public ArrayList<Option> getOptions() {
			return options;
		}
	}
	
	public class Option{
		private String id;
		private int index;
		private int correct;
		private String content;
		
		/**
		 * One choice of a single- or multiple-choice subject. Only "correct" is optional and
		 * defaults to 0, while "id", "index" and "content" are required.
		 */
		public Option(JSONObject jsonObject) throws JSONException {
			id = jsonObject.getString("id");
			index = jsonObject.getInt("index");
			if (jsonObject.has("correct")) {
				correct = jsonObject.getInt("correct");
			} else {
				correct = 0; // 默认为0
			}
			content = jsonObject.getString("content");
		}

		public String getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}

		public int getCorrect() {
			return correct;
		}

		public String getContent() {
			return content;
		}
	}
}
