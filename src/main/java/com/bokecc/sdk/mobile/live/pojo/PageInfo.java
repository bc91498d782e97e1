/*
 * Describes one page of a document: its ids, page position, image URL and display size. It can be
 * filled in two ways. The JSON constructor reads the live page keys. Alternatively, the
 * no-argument constructor is followed by setHistoryPageInfo, which reads a history record with
 * different key names. Both paths pass the raw url through HttpUtil.getUrl with the caller's
 * useHttps flag. Both fall back to a 1000 by 600 size when the size is missing.
 */
package com.bokecc.sdk.mobile.live.pojo;

import com.bokecc.sdk.mobile.live.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {

    private String docName;
    private String docId;
    private String fileName;
    private int pageIndex;
    private int totalPage;
    private String pageUrl;
    private boolean useSDK;
    private int width;
    private int height;

    /**
     * The keys docid, fileName, page, totalPage, url and useSDK are required, and any one missing
     * throws JSONException. Width and height are optional.
     */
    public PageInfo(JSONObject json, boolean useHttps) throws JSONException {
        this.docId = json.getString("docid");
        this.fileName = json.getString("fileName");
        this.pageIndex = json.getInt("page");
        this.totalPage = json.getInt("totalPage");
        this.pageUrl = HttpUtil.getUrl(json.getString("url"), useHttps);
        this.useSDK = json.getBoolean("useSDK");
        // A missing height becomes 600, but a present height of 0 is kept as 0 here.
        // setHistoryPageInfo treats 0 as missing instead.
        if (json.has("height")) {
            this.height = json.getInt("height");
        } else {
            this.height = 600;
        }
        if (json.has("width")) {
            this.width = json.getInt("width");
        } else {
            this.width = 1000;
        }
    }

    public PageInfo() {
    }

    /**
     * Reads the history key names docName, encryptDocId, pageNum and docTotalPage in place of the
     * live ones. fileName is not read, so it keeps whatever value it had before, which is null on
     * a fresh object.
     */
    public void setHistoryPageInfo(JSONObject json, boolean useHttps) throws JSONException {
        this.docName = json.getString("docName");
        this.docId = json.getString("encryptDocId");
        if (json.has("height")) {
            // A zero is treated like an absent key, so {"height":0} gives 600 and {"height":720}
            // gives 720. Width works the same way with 1000.
            this.height = json.getInt("height") == 0 ? 600 : json.getInt("height");
        } else {
            this.height = 600;
        }
        if (json.has("width")) {
            this.width = json.getInt("width") == 0 ? 1000 : json.getInt("width");
        } else {
            this.width = 1000;
        }
        this.pageIndex = json.getInt("pageNum");
        this.totalPage = json.getInt("docTotalPage");
        this.pageUrl = HttpUtil.getUrl(json.getString("url"), useHttps);
        this.useSDK = json.getBoolean("useSDK");
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getDocId() {
        return this.docId;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getTotalPage() {
        return this.totalPage;
    }

    public String getPageUrl() {
        return this.pageUrl;
    }

    public String getFileName() {
        return this.fileName;
    }

    public boolean isUseSDk() {
        return useSDK;
    }

    public void setUseSDk(boolean useSDK) {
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

    /**
     * Only docId, pageIndex and pageUrl appear in the text. Name, size and page count are left
     * out.
     */
    @Override
    public String toString() {
        return "PageInfo{" +
                "docId='" + docId + '\'' +
                ", pageIndex=" + pageIndex +
                ", pageUrl='" + pageUrl + '\'' +
                '}';
    }

}
