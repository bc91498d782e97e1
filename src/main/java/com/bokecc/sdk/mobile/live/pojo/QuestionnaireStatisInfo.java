/*
 * Parses the result statistics of a questionnaire: the id, the title, how many viewers submitted,
 * and for each subject its options with their selection counts and correct flags. It has the same
 * shape as QuestionnaireInfo, but it has no submit or force flag and stricter option parsing.
 * Inner classes are non-static and are built only by the outer constructor, so one missing
 * required key throws JSONException for the whole object.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireStatisInfo {
	
	private String id;
	private String title;
	private int submitAnswerViewerCount;
	private ArrayList<Subject> subjects;
	
	public QuestionnaireStatisInfo(JSONObject jsonObject) throws JSONException{
		id = jsonObject.getString("id");
		title = jsonObject.getString("title");
		// The submitter count is required here. A missing or non-numeric value throws
		// JSONException.
		submitAnswerViewerCount = jsonObject.getInt("submitAnswerViewerCount");
		
		subjects = new ArrayList<Subject>();
		JSONArray subArray = jsonObject.getJSONArray("subjects");
		for (int i = 0; i < subArray.length(); i++) {
			JSONObject subObject = subArray.getJSONObject(i);
			final Subject subject = new Subject(subObject);
			subjects.add(subject);
		}
	}
	
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
	
	public int getSubmitAnswerViewerCount() {
		return submitAnswerViewerCount;
	}

	public ArrayList<Subject> getSubjects() {
		return subjects;
	}

	/**
	 * A statistics subject. Options are read only for type 0 and type 1, so fill-in subjects
	 * always report an empty list.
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
			
			options = new ArrayList<Option>();
			// An "options" array on a type 2 or type 3 subject is ignored, and a missing one on
			// type 0 or 1 gives an empty list instead of an error.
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
		private String content;
		private int selectedCount;
		private int correct;
		
		/**
		 * Unlike the option in QuestionnaireInfo, "correct" has no default here. All five keys,
		 * including "selectedCount", must be present or JSONException is thrown.
		 */
		public Option(JSONObject jsonObject) throws JSONException {
			id = jsonObject.getString("id");
			index = jsonObject.getInt("index");
			content = jsonObject.getString("content");
			selectedCount = jsonObject.getInt("selectedCount");
			correct = jsonObject.getInt("correct");
		}

		public String getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}

		public String getContent() {
			return content;
		}

		public int getSelectedCount() {
			return selectedCount;
		}

		public int getCorrect() {
			return correct;
		}
	}
}
