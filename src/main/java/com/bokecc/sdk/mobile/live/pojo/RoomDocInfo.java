/*
 * Reads a room document's description and its pages from JSON, and stores the pages in a
 * SparseArray keyed by each page's own pageIndex, not by position in the array. Optional text
 * fields come back as empty strings, while the mode, the total page count and the pages array are
 * required.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomDocInfo {
	
	private String docId; // 文档ID
	private String docName; // 文档名称
	private int mode; // 文档显示模式
	private int docTotalPage;
	private String iconSrc;
	private SparseArray<Page> pages; // key表示页码，value表示该页信息
	
	public RoomDocInfo(JSONObject jsonObject) throws JSONException {
		// optString gives "" for a missing key, so docId, docName and iconSrc are never null after
		// construction.
		docId = jsonObject.optString("docId");
		docName = jsonObject.optString("docName");
		mode = jsonObject.getInt("mode");
		// The declared total is stored as given and is not checked against how many pages were
		// parsed.
		docTotalPage = jsonObject.getInt("docTotalPage");
		iconSrc = jsonObject.optString("iconSrc");
		pages = new SparseArray<Page>();
		JSONArray jsonArray = jsonObject.getJSONArray("pages");
		for (int i = 0; i < jsonArray.length(); i++) {
			Page page = new Page(jsonArray.getJSONObject(i));
			// Keyed by pageIndex, so pages.get(3) returns the entry whose pageIndex is 3 wherever
			// it sat in the array. A repeated pageIndex keeps only the last entry.
			pages.put(page.getPageIndex(), page);
		}
	}
	
	public String getDocId() {
		return docId;
	}

	public String getDocName() {
		return docName;
	}

	public int getMode() {
		return mode;
	}
	
	public int getDocTotalPage() {
		return docTotalPage;
	}

	public String getIconSrc() {
		return iconSrc;
	}

	public SparseArray<Page> getPages() {
		return pages;
	}

	public class Page {
		private int pageIndex;
		private String title;
		private String src;
		
		/**
		 * Only "pageIndex" is required. A missing title or src becomes "".
		 */
		public Page(JSONObject jsonObject) throws JSONException {
			pageIndex = jsonObject.getInt("pageIndex");
			title = jsonObject.optString("title");
			src = jsonObject.optString("src");
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public String getTitle() {
			return title;
		}

		public String getSrc() {
			return src;
		}
	}
}
