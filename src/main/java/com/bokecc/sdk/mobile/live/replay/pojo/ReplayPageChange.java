/*
 * Describes one document page switch in a replay, parsed from JSON with defaults for page size and
 * notes. The document URL passes through HttpUtil.getUrl with the caller's canUseHttps flag. The
 * untouched JSON text is stored separately and returned by toString. getTime serves
 * ReplayDrawInterface.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import com.bokecc.sdk.mobile.live.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制文档
 */

public class ReplayPageChange implements ReplayDrawInterface {

    private int time;
    private String docName;
    private String url;
    private String encryptDocId;
    private int pageNum;
    private boolean useSDK;
    private int width;
    private int height;
    private int docTotalPage;

    private String pageChangeData;
    private String docNotes;

    /**
     * time, docName, encryptDocId, url, pageNum, useSDK and docTotalPage are required, and any
     * missing key throws JSONException before the object exists.
     */
    public ReplayPageChange(JSONObject jsonObject, boolean canUseHttps) throws JSONException {
        this.time = jsonObject.getInt("time");
        this.docName = jsonObject.getString("docName");
        this.encryptDocId = jsonObject.getString("encryptDocId");
        String remoteUrl = jsonObject.getString("url");
        this.url = HttpUtil.getUrl(remoteUrl, canUseHttps);
        this.pageNum = jsonObject.getInt("pageNum");
        this.useSDK = jsonObject.getBoolean("useSDK");
        this.docTotalPage = jsonObject.getInt("docTotalPage");
        // A missing or non-positive height falls back to 600, so a height of 0 or -5 both give
        // 600. The width below falls back to 1000 in the same way.
        if (jsonObject.has("height")) {
            height = jsonObject.getInt("height");
            if (height <= 0) {
                height = 600;
            }
        } else {
            height = 600;
        }

        if (jsonObject.has("width")) {
            width = jsonObject.getInt("width");
            if (width <= 0) {
                width = 1000;
            }
        } else {
            width = 1000;
        }
        // docNotes is never null after construction, because an absent key gives an empty string.
        if(jsonObject.has("docNotes")){
            docNotes = jsonObject.getString("docNotes");
        }else{
            docNotes = "";
        }
        // The text is the source JSON, so it holds the original url and any zero or missing size
        // rather than the adjusted fields, and later setter calls do not change it.
        this.pageChangeData = jsonObject.toString();
    }

    /**
     * Returns the stored source JSON, not the current field values.
     */
    @Override
    public String toString() {
        return pageChangeData;
    }

    @Override
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEncryptDocId() {
        return encryptDocId;
    }

    public void setEncryptDocId(String encryptDocId) {
        this.encryptDocId = encryptDocId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isUseSDK() {
        return useSDK;
    }

    public void setUseSDK(boolean useSDK) {
        this.useSDK = useSDK;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDocTotalPage() {
        return docTotalPage;
    }

    public void setDocTotalPage(int docTotalPage) {
        this.docTotalPage = docTotalPage;
    }

    public String getDocNotes() {
        return docNotes;
    }

    public void setDocNotes(String docNotes) {
        this.docNotes = docNotes;
    }
}
