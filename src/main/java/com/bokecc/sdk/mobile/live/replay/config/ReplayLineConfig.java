/*
 * Plain holder for a disableVideo flag, false by default, and a ReplayLineParams object that stays
 * null until set. The params getter and setter carry ReplayLineConfig in their names, but they
 * read and write ReplayLineParams.
 */
package com.bokecc.sdk.mobile.live.replay.config;

import com.bokecc.sdk.mobile.live.replay.entity.ReplayLineParams;

public class ReplayLineConfig {
	private boolean disableVideo = false;
	private ReplayLineParams replayLineParams;

	public ReplayLineConfig() {}
	
	public boolean isDisableVideo() {
		return disableVideo;
	}

	public void setDisableVideo(boolean disableVideo) {
		this.disableVideo = disableVideo;
	}

	/**
	 * 获取replayLineConfig
	 * 
	 * @return
	 */
	public ReplayLineParams getReplayLineConfig() {
		return replayLineParams;
	}

	/**
	 * 设置Replay参数
	 * @param params 回放参数
	 */
	public void setReplayLineConfig(ReplayLineParams params) {
		this.replayLineParams = params;
	}
}
