/*
 * Holds the outcome of a viewer's practice submission, parsed once from JSON. It stores the
 * question id and type, the answer result code and, for each option, its count, percent string and
 * correctness flag.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeSubmitResultInfo {

	private String id;
	private int type;
	private int answerResult;
	private ArrayList<Option> options;

	public class Option
	{
		private String id;
		private int index;
		private int count;
		private String percent;
		private int isCorrect;

		/**
		 * All five keys are required here, including id. Any one missing throws JSONException,
		 * which stops the whole outer constructor.
		 */
		public Option(JSONObject option) throws JSONException
		{
			this.id = option.getString("id");
			this.index = option.getInt("index");
			this.count = option.getInt("count");
			this.percent = option.getString("percent");
			this.isCorrect = option.getInt("isCorrect");
		}

		public String getId() {
			return id;		
		}

		public int getIndex() {
			return index;
		}

		public int getCount() {
			return count;
		}	

		public String getPercent() {
			return percent;
		}
		
		/**
		 * True only when the value is exactly 1.
		 */
		public boolean isCorrect() {
			return isCorrect == 1;
		}
	}

	public PracticeSubmitResultInfo(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getString("id");
		this.type = jsonObject.getInt("type");
		this.answerResult = jsonObject.getInt("answerResult");
		this.options = new ArrayList<Option>();
		JSONArray array = jsonObject.getJSONArray("options");
		// Options are kept in array order. An empty array gives an empty list, not null.
		for(int i = 0; i < array.length(); i++) {
			this.options.add(new Option(array.getJSONObject(i))); 
		}
	}


	public String getId(){
		return id;
	}
	
	public int getType(){
		return type;
	}
	
	public int getAnswerResult(){
		return answerResult;
	}
	
	
	public ArrayList<Option> getOptions() {
		return options;	
	}
}
