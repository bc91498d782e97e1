/*
 * Holds optional publishing details read from JSON. Each key is read only if present.
 * mobileDeviceType is a boxed Boolean, so an absent key gives null, which callers can tell apart
 * from false.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishInfo {
	
	private Boolean mobileDeviceType;

	private String resolution;

	public PublishInfo(JSONObject jsonObject) throws JSONException{
		if (jsonObject.has("isMobileDeviceType")){
			this.mobileDeviceType = jsonObject.getBoolean("isMobileDeviceType");
		}
		if (jsonObject.has("resolution")){
			this.resolution = jsonObject.getString("resolution");
		}
	}

	public Boolean getMobileDeviceType() {
		return mobileDeviceType;
	}

	public String getResolution() {
		return resolution;
	}
}
