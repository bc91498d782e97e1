/*
 * Holds one published practice question: its id, type, status, publish time, whether it was
 * answered, its options and the viewer's earlier submissions. setData parses the JSON and is used
 * both by the JSON constructor and for later updates. serverTime is never read from JSON and must
 * be set separately through its setter. Option and SubmitOption are inner, non-static classes, so
 * each one is created through a PracticeInfo instance.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeInfo {

	private String id;
	private int type;
	private int status;
	private String publishTime;
	private boolean isAnswered;
	private ArrayList<Option> options;	//选项
	private int isExist;	//练习是否存在
	private long serverTime;	//服务器时间
	private List<SubmitOption> submitRecord;	//用户提交的历史

	/**
	 * One selectable answer. Both id and index are required keys.
	 */
	public class Option {
		private String id;
		private int index;
		
		public Option(JSONObject jsonObject) throws JSONException {
			this.id = jsonObject.getString("id");
			this.index = jsonObject.getInt("index");
		}

		public String getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * One answer the viewer sent earlier. The keys optionId and optionIndex are both required.
	 */
	public class SubmitOption{
	    private String optionId;
	    private int optionIndex;

	    public SubmitOption(JSONObject jsonObject) throws JSONException {
	        this.optionId = jsonObject.getString("optionId");
	        this.optionIndex = jsonObject.getInt("optionIndex");
        }

        public String getOptionId() {
	        return optionId;
	    }

	    public void setOptionId(String optionId) {
	        this.optionId = optionId;
	    }

	    public int getOptionIndex() {
	        return optionIndex;
	    }

	    public void setOptionIndex(int optionIndex) {
	        this.optionIndex = optionIndex;
	    }

        @Override
        public String toString() {
            return "SubmitOption{" +
                    "optionId='" + optionId + '\'' +
                    ", optionIndex=" + optionIndex +
                    '}';
        }
    }

	public PracticeInfo() {}

	public PracticeInfo(JSONObject json) throws JSONException {
		this.setData(json);
	}

	/**
	 * The keys id, type, status, publishTime, isAnswered and options are required, and any one
	 * missing throws JSONException. Fields read before a failure keep their new values.
	 */
	public void setData(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getString("id");
		this.type = jsonObject.getInt("type");
		this.status = jsonObject.getInt("status");
		this.publishTime = jsonObject.getString("publishTime");
		this.isAnswered = jsonObject.getBoolean("isAnswered");
		// When the key is absent, isExist keeps its previous value, which is 0 on a new object.
		if(jsonObject.has("isExist")) {
			this.isExist = jsonObject.getInt("isExist");
		}
		// The option list is rebuilt on every call, so a repeated setData replaces the options
		// rather than adding to them.
		this.options = new ArrayList<Option>();
		JSONArray array = jsonObject.getJSONArray("options");
		for(int i = 0; i < array.length(); i++) {
			this.options.add(new Option(array.getJSONObject(i)));
		}

		// Without this key, submitRecord stays null on an object that never received one.
		if (jsonObject.has("submitRecord")) {
		    JSONArray submitArray = jsonObject.getJSONArray("submitRecord");
		    // The existing list is reused and appended to. Calling setData twice with two records
		    // each leaves four entries.
		    if (this.submitRecord == null) {
                this.submitRecord = new ArrayList<SubmitOption>();
            }
		    for (int i = 0; i < submitArray.length(); i++) {
		        this.submitRecord.add(new SubmitOption(submitArray.getJSONObject(i)));
            }
        }
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getPublishTime() {
		return publishTime;
	}
	
	public boolean isAnswered() {
		return isAnswered;
	}
	
	public ArrayList<Option> getOptions() {
		return options;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public int getIsExist() {
		return isExist;
	}

	public void setIsExist(int isExist) {
		this.isExist = isExist;
	}

	public List<SubmitOption> getSubmitRecord() {
	    return submitRecord;
    }

	@Override
	public String toString() {
		return "PracticeInfo{" +
				"id='" + id + '\'' +
				", type=" + type +
				", status=" + status +
				", publishTime='" + publishTime + '\'' +
				", isAnswered=" + isAnswered +
				", options=" + options +
				", isExist=" + isExist +
				", serverTime=" + serverTime +
				", submitRecord=" + submitRecord +
				'}';
	}
}
