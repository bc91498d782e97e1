package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.ErrorCode;

/**
 * Listener for replay errors, each given as an ErrorCode plus a message.
 */
public interface ReplayErrorListener {
	/**
	 * 异常回调
	 * 
	 * @param code
	 *            异常码
	 * @param errStr
	 *            异常信息
	 */
	public void onError(ErrorCode code, String errStr);
}
