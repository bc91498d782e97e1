/*
 * Callback interface with a single method that hands a PracticeInfo object to the implementer.
 */
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;

public interface PracticeCallback {
	/**
	 * 实时返回问卷信息
	 *
	 * @param practiceInfo
	 *          问卷信息
	 */
	public void onPracticeInfo(PracticeInfo practiceInfo);
}
