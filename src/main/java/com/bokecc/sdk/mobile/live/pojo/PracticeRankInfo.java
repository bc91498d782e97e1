/*
 * Collects viewer rank entries in the order they are added. The practiceId passed to the
 * constructor is not stored.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;
import java.util.List;

public class PracticeRankInfo {

	private List<ViewerRankInfo> rankList;

	public PracticeRankInfo(String practiceId) {
		rankList = new ArrayList<ViewerRankInfo>();
	}

	public List<ViewerRankInfo> getRankList() {
		return this.rankList;
	}

	public void addRandkInfo(ViewerRankInfo info) {
		this.rankList.add(info);
	}

}
