/*
 * Holds the answer statistics of one practice question, parsed once from JSON. These are the
 * totals, the correct rate as sent, an optional stop time and per-option counts held in
 * OptionStatis entries. Percentages and rates are kept as strings exactly as received, with no
 * arithmetic done here.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeStatisInfo {

	private String id;
	private int type;
	private int status;
	private int answerPersonNum;//答题人数
	private int correctPersonNum;//答对的人数
	private String correctRate;//"正确率"
	private int stopTime;
	private ArrayList<OptionStatis> optionStatis;

   /**
    * The keys id, type, status, answerPersonNum, correctPersonNum, correctRate and options are
    * required. stopTime is optional and stays 0 when absent.
    */
   public PracticeStatisInfo(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.type = jsonObject.getInt("type");
        this.status = jsonObject.getInt("status");
        this.answerPersonNum = jsonObject.getInt("answerPersonNum");
        this.correctPersonNum = jsonObject.getInt("correctPersonNum");
        this.correctRate = jsonObject.getString("correctRate");
        if (jsonObject.has("stopTime")) {
            this.stopTime = jsonObject.getInt("stopTime");
        }
        
        // The options array is required, and each element becomes one OptionStatis, in array
        // order.
        JSONArray array = jsonObject.getJSONArray("options");
        this.optionStatis = new ArrayList<OptionStatis>();
        for(int i = 0; i < array.length(); i++) {
           this.optionStatis.add(new OptionStatis(array.getJSONObject(i))); 
        }
    }


	public String getId(){
		return id;
	}
	
	public int getType(){
		return type;
	}
	
	public int getStatus(){
		return status;
	}
	
	public int getAnswerPersonNum(){
		return answerPersonNum;
	}
	
	public int getCorrectPersonNum(){
		return correctPersonNum;
	}
	
	public String getCorrectRate(){
		return correctRate;
	}
	
	public ArrayList<OptionStatis> getOptionStatis() {
		return optionStatis;	
	}

	public int getStopTime() {
		return stopTime;
	}

	public void setStopTime(int stopTime) {
		this.stopTime = stopTime;
	}

	/**
	 * stopTime is not included in this text.
	 */
	@Override
	public String toString() {
		return "PracticeStatisInfo{" +
				"id='" + id + '\'' +
				", type=" + type +
				", status=" + status +
				", answerPersonNum=" + answerPersonNum +
				", correctPersonNum=" + correctPersonNum +
				", correctRate='" + correctRate + '\'' +
				", optionStatis=" + optionStatis +
				'}';
	}

	/**
	 * Counts for one option. Here id is optional and stays null when absent, while index, count,
	 * percent and isCorrect are required.
	 */
	public class OptionStatis{
		private String id;
		private int index;
		private int count;
		private String percent;
		private int isCorrect;

		public OptionStatis(JSONObject option) throws JSONException
		{
			if (option.has("id")) {
				this.id = option.getString("id");
			}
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
	 * Only the exact value 1 counts as correct, so 0, 2 or -1 all give false.
	 */
	public boolean isCorrect() {
		return isCorrect == 1;
	}

		@Override
		public String toString() {
			return "OptionStatis{" +
					"id='" + id + '\'' +
					", index=" + index +
					", count=" + count +
					", percent='" + percent + '\'' +
					", isCorrect=" + isCorrect +
					'}';
		}
	}
}
