/*
 * Holds the document and page title information for one page entry of a replay, parsed from JSON.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * docInfos
 */

public class ReplayPageInfo {

    private String encryptDocId;
    private String docName;
    private String url;
    private String pageTitle;
    private int time;
    private String docNotes;

    /**
     * Only encryptDocId is required. docName, url and pageTitle stay null when absent, time stays
     * 0, and docNotes becomes an empty string.
     */
    public ReplayPageInfo(JSONObject jsonObject) throws JSONException {
        this.encryptDocId = jsonObject.getString("encryptDocId");
        if (jsonObject.has("docName")) {
            docName = jsonObject.getString("docName");
        }
        if (jsonObject.has("url")) {
            // Unlike ReplayPageChange, the url is stored exactly as received and is not passed
            // through HttpUtil.getUrl.
            url = jsonObject.getString("url");
        }
        if (jsonObject.has("pageTitle")) {
            pageTitle = jsonObject.getString("pageTitle");
        }
        if (jsonObject.has("time")) {
            time = jsonObject.getInt("time");
        }
        if(jsonObject.has("docNotes")){
            docNotes = jsonObject.getString("docNotes");
        }else{
            docNotes = "";
        }
    }

    public String getDocName() {
        return docName;
    }

    public String getUrl() {
        return url;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public int getTime() {
        return time;
    }

    public String getDocNotes() {
        return docNotes;
    }

    public void setDocNotes(String docNotes) {
        this.docNotes = docNotes;
    }

    public String getEncryptDocId() {
        return encryptDocId;
    }

    /**
     * setEncryptDocId and setDocNotes are the only setters, so the other fields change only
     * through the constructor.
     */
    public void setEncryptDocId(String encryptDocId) {
        this.encryptDocId = encryptDocId;
    }
}
