package com.bokecc.sdk.mobile.live.replay;

/**
 * Listener told of replay line switches, receiving both the old and the new line.
 */
public interface ReplayLineSwitchListener {
	/**
	 * 回放线路切换回调, 线路从0开始
	 * @param oldLine 原线路
	 * @param newLine 切换后线路
	 */
	public void onChangeLine(int oldLine, int newLine);
}
