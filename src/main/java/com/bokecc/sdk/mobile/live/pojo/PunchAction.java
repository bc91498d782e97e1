/*
 * Holds a check-in event filled entirely through setters, with no JSON parsing here. The type says
 * whether the event starts or stops, and the other fields carry the id, expiry time string and
 * remaining duration.
 */
package com.bokecc.sdk.mobile.live.pojo;

public class PunchAction {

    private Action type;//开始 START_PUNCH/ 结束签到 STOP_PUNCH

    private String id;

    private String expireTime;

	private int remainDuration;

	public Action getType() {
        return type;
    }

    public void setType(Action type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

	public int getRemainDuration() {
		return remainDuration;
	}

	public void setRemainDuration(int remainDuration) {
		this.remainDuration = remainDuration;
	}

	/**
	 * The two kinds of check-in event stored in type.
	 */
	public enum Action {
        START_PUNCH, STOP_PUNCH
    }
}
