/*
 * Holds the client-side cache of replay drawing data: an index of downloaded time segments, the
 * draw lists for the current and next segment, and a snapshot list for the current document page.
 * requestSnapShot builds a query from userid, docid, page and recordid, fetches it with
 * DWHttpRequest.retrieve and passes the text to parseDrawData. parseDrawData sorts the entries by
 * time and appends them to the shared snapshot list. isDownLoad and preDateIsLoad answer coverage
 * questions from the index. clearCatch, clearSmapShort and clear each reset a different subset of
 * the state.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来缓存数据信息
 * 
 */
public class DrawCatchBean {
	private final static String logTag = DrawCatchBean.class.getName();
	// 存储已下载的时间点
	private CopyOnWriteArrayList<DrawTimeBean> indexs = null;
	// 当前播放时间
	private DrawTimeBean currentIndex = null;
	// 当前时间点数据
	private List<ReplayDrawData> currentCatch = null;
	// 上一次播放位置
	private long lastPosition;
	// 下一分钟时间
	private DrawTimeBean nextIndex = null;
	// 下一分钟数据
	private List<ReplayDrawData> nextCatch = null;
	/**
	 * -1 means no page is cached; clearSmapShort restores this value.
	 */
	private int currentPageNum = -1;
	// 缓存快照对应的docid信息，用来判断是否换页
	private String currentDocId = "";

	/**
	 * Accumulates every list parsed by parseDrawData until clearSmapShort or clear empties it.
	 */
	private List<ReplayDrawData> snapShortDrawData;

	private String recordId = "";

	/**
	 * 解析获取到的回放数据
	 * 
	 * @param result
	 * @return
	 * @throws org.json.JSONException
	 */
	private List<ReplayDrawData> parseDrawData(String result) throws JSONException {
		// Returns an empty list when success is false or when datas, meta or draw is missing. A
		// missing success key or malformed JSON throws JSONException instead.
		List<ReplayDrawData> list = new ArrayList<ReplayDrawData>();
		JSONObject json = new JSONObject(result);
		boolean success = json.getBoolean("success");
		if (!success) {
			ELog.e(logTag, "parse replay snap data failed . success = " + success);
			return list;
		}
		JSONObject datas = null;
		if (json.has("datas")) {
			datas = json.getJSONObject("datas");
		}
		if (datas == null) {
			ELog.e(logTag, "pars snapshotInfo has failed: datas == null? " + (datas == null));
			return list;
		}
		JSONObject meta = null;
		if (datas.has("meta")) {
			meta = datas.getJSONObject("meta");
		}
		if (meta == null) {
			ELog.e(logTag, "pars snapshotInfo has failed: meta == null? " + (meta == null));
			return list;
		}
		JSONArray draws = null;
		if (meta.has("draw")) {
			draws = meta.getJSONArray("draw");
		}
		if (draws == null) {
			ELog.e(logTag, "pars snapshotInfo has failed: draws == null? " + (draws == null));
			return list;
		}
		for (int i = 0; i < draws.length(); i++) {
			JSONObject data = draws.getJSONObject(i);
			ReplayDrawData replayDrawData = new ReplayDrawData(data);
			list.add(replayDrawData);
		}
		// Sorts ascending by time, e.g. times 30, 10, 20 become 10, 20, 30. The sorted list is
		// then appended to the snapshot list, so repeated calls add duplicates until that list is
		// cleared.
		Collections.sort(list, new Comparator<ReplayDrawData>() {
			@Override
			public int compare(ReplayDrawData arg0, ReplayDrawData arg1) {
				return arg0.time - arg1.time;
			}
		});
		getSnapShortDrawData().addAll(list);
		return list;
	}

	/**
	 * 获取存储已下载的时间点
	 * 
	 * @return
	 */
	public CopyOnWriteArrayList<DrawTimeBean> getIndexs() {
		// Created lazily; isDownLoad and preDateIsLoad read the field directly and treat null as
		// empty.
		if (indexs == null) {
			indexs = new CopyOnWriteArrayList<DrawTimeBean>();
		}
		return indexs;
	}

	/**
	 * 更新当前播放时间点缓存信息
	 * 
	 * @param currentIndex
	 * @param currentCatch
	 */
	public void setCurrent(DrawTimeBean currentIndex, List<ReplayDrawData> currentCatch) {
		// Stores the caller's list by reference, so clearCatch later empties that same list.
		this.currentIndex = currentIndex;
		this.currentCatch = currentCatch;
	}

	/**
	 * 获取当前索引
	 * @return
	 */
	public DrawTimeBean getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 获取当前缓存列表
	 * @return
	 */
	public List<ReplayDrawData> getCurrentCatch() {
		// Replaced lazily by an empty list, so callers never receive null.
		if (currentCatch == null) {
			currentCatch = new ArrayList<ReplayDrawData>();
		}
		return currentCatch;
	}

	/**
	 * 更新下一时间点缓存信息
	 * @param nextIndex
	 * @param nextCatch
	 */
	public void setNext(DrawTimeBean nextIndex, List<ReplayDrawData> nextCatch) {
		this.nextIndex = nextIndex;
		this.nextCatch = nextCatch;
	}

	/**
	 * 下一分钟时间数据
	 * 
	 * @return
	 */
	public List<ReplayDrawData> getNextCatch() {
		if (nextCatch == null) {
			nextCatch = new ArrayList<ReplayDrawData>();
		}
		return nextCatch;
	}

	/**
	 * 获取下一分钟时间点
	 * 
	 * @return
	 */
	public DrawTimeBean getNextIndex() {
		return nextIndex;
	}

	/**
	 * 获取上一次播放时间点
	 * 
	 * @return
	 */
	public long getLastPosition() {
		return lastPosition;
	}

	/**
	 * 设置上一次播放时间点
	 * 
	 * @param lastPosition
	 */
	public void setLastPosition(long lastPosition) {
		this.lastPosition = lastPosition;
	}

	/**
	 * getCurrentPageNum:(获取对应的页信息). <br/>
	 * 
	 * @return
	 */
	public int getCurrentPageNum() {
		return currentPageNum;
	}

	/**
	 * setCurrentPageNum:(设置页信息). <br/>
	 * 
	 * @param currentPageNum
	 */
	public void setCurrentPageNum(int currentPageNum) {
		this.currentPageNum = currentPageNum;
	}

	/**
	 * getSnapShortDrawData:(获取快照信息). <br/>
	 * 
	 * @return
	 */
	public List<ReplayDrawData> getSnapShortDrawData() {
		if (snapShortDrawData == null) {
			snapShortDrawData = new ArrayList<ReplayDrawData>();
		}
		return snapShortDrawData;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * setSnapShortDrawData:(设置快照信息). <br/>
	 * 
	 * @param snapShortDrawData
	 */
	public void setSnapShortDrawData(LinkedList<ReplayDrawData> snapShortDrawData) {
		this.snapShortDrawData = snapShortDrawData;
	}

	public String getCurrentDocId() {
		return currentDocId;
	}

	public void setCurrentDocId(String currentDocId) {
		this.currentDocId = currentDocId;
	}

	/**
	 * 获取下载的数据是否能够播放
	 * 
	 * @param time
	 * @return
	 */
	public boolean isDownLoad(long time) {
		// True when any downloaded segment ends at or after time. With end times 60 and 120, time
		// 90 gives true and time 130 gives false.
		if (indexs == null || indexs.size() <= 0) {
			return false;
		}
		// 获取已下载的时间段
		for (DrawTimeBean drawTimeBean : indexs) {
			if (drawTimeBean.getEndTime() >= time) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 计算前面的数据是否加载完毕
	 * 
	 * @param time
	 * @return
	 */
	public boolean preDateIsLoad(long time) {
		// With no index there is nothing earlier still pending, so the answer is true.
		if (indexs == null || indexs.size() <= 0) {
			return true;
		}
		// Every segment that ends before time must have dpTime at least equal to its endTime. For
		// example, endTime 60, dpTime 45 and time 90 give false.
		for (DrawTimeBean timeBean : indexs) {
			if (timeBean.getEndTime() < time) {
				if (timeBean.getDpTime() < timeBean.getEndTime()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 清除截图信息
	 */
	public void clearSmapShort() {
		// Resets only the snapshot state; the time index and the current and next caches are left
		// untouched.
		this.currentPageNum = -1;
		this.currentDocId = "";
		if (snapShortDrawData != null) {
			snapShortDrawData.clear();
		}
		recordId = "";
	}

	public void clearDPTime() {
		// getIndexs creates the list when needed, so it is never null here. After this loop,
		// preDateIsLoad returns false for any time past a segment whose endTime is above 0.
		if (getIndexs() != null && getIndexs().size() > 0) {
			for (DrawTimeBean indexBean : indexs) {
				indexBean.setDpTime(0L);
			}
		}
	}

	/**
	 * 清除缓存数据
	 */
	public void clearCatch() {
		currentIndex = null;
		// The lists are emptied and then dropped, so the getters return fresh empty lists next
		// time.
		if (currentCatch != null) {
			currentCatch.clear();
			currentCatch = null;
		}
		nextIndex = null;
		if (nextCatch != null) {
			nextCatch.clear();
			nextCatch = null;
		}
	}

	/**
	 * 清除所有数据
	 */
	public void clear() {
		// Leaves currentPageNum, currentDocId and recordId unchanged; clearSmapShort resets those.
		clearCatch();
		if (indexs != null) {
			indexs.clear();
		}
		lastPosition = 0;
		if (snapShortDrawData != null) {
			snapShortDrawData.clear();
		}
	}

	/**
	 * Reads a serialized list from path. It returns null when the file is missing, on an I/O
	 * error, or when a class cannot be resolved, and it closes both streams in every case.
	 */
	public List<ReplayDrawData> getDataFromFile(String path) {
		File file = new File(path);
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		List<ReplayDrawData> result = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			result = (List<ReplayDrawData>) ois.readObject();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 请求快照
	 * 
	 * @param params
	 * @return
	 */
	public List<ReplayDrawData> requestSnapShot(String docid, int page, String recordId, Map<String, String> params) {
		// Starts as an empty list, so a failed download or a JSON error yields an empty result
		// rather than null.
		List<ReplayDrawData> drawDataList = new CopyOnWriteArrayList<ReplayDrawData>();
		Map<String, String> map = new HashMap<String, String>();
		// params must be non-null, and only its userid entry is used.
		map.put("userid", params.get("userid"));
		map.put("docid", docid);
		map.put("currentpage", String.valueOf(page));
		map.put("recordid", recordId);
		String urlString = "https://view.replay-api.example/api/view/replay/v2/draw/snapshot?" + HttpUtil.createQueryString(map);
		ELog.i(logTag, "[-->start<--] request data:" + urlString);
		String json = DWHttpRequest.retrieve(urlString, 3000);
		if (json == null) {
			// 获取失败
			ELog.e(logTag, "[-->end<--] request snap draw data failed:" + urlString);
		} else {
			// 获取后解析
			ELog.e(logTag, "[-->end<--] request snap draw finished:");
			try {
				// On success the parsed list replaces the empty default; parseDrawData has also
				// appended it to the snapshot list.
				drawDataList = parseDrawData(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return drawDataList;
	}
}
