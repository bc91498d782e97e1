/*
 * Describes a room template, filled either by the JSON constructor, which needs all seven keys, or
 * by the empty constructor plus parse(key, value) for each key. The view flags are stored as
 * strings, and hasDoc, hasChat and hasQa turn them into booleans by matching exactly "1". The JSON
 * key "desc" feeds the description field on both paths.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模版信息类
 */
public class TemplateInfo {
    /**
     * 模版类型
     */
    private String type;

    private String name;

    private String description;

    private String pdfView; // 为1表示显示文档

    private String chatView; // 是否显示聊天，为1表示显示

    private String qaView; // 是否显示问答，为1表示显示

    private String status; // 模版状态

    /**
     * A missing key of the seven throws JSONException, so no partly filled object is returned.
     */
    public TemplateInfo(JSONObject jsonObject) throws JSONException {
        type = jsonObject.getString("type");
        name = jsonObject.getString("name");
        description = jsonObject.getString("desc");
        pdfView = jsonObject.getString("pdfView");
        chatView = jsonObject.getString("chatView");
        qaView = jsonObject.getString("qaView");
        status = jsonObject.getString("status");
    }

    public TemplateInfo() {}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPdfView() {
        return pdfView;
    }

    public boolean hasDoc() {
        // "1".equals is null-safe, so an unset flag gives false. Only the exact text "1" counts,
        // so "true" or " 1" also gives false.
        return "1".equals(pdfView);
    }

    public void setPdfView(String pdfView) {
        this.pdfView = pdfView;
    }

    public String getChatView() {
        return chatView;
    }

    public boolean hasChat() {
        return "1".equals(chatView);
    }

    public void setChatView(String chatView) {
        this.chatView = chatView;
    }

    public String getQaView() {
        return qaView;
    }

    public boolean hasQa() {
        return "1".equals(qaView);
    }

    public void setQaView(String qaView) {
        this.qaView = qaView;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Unknown keys are ignored, and a null key throws NullPointerException from the string switch.
     * Values are stored as given, with no check, so a later hasDoc only sees "1" as true.
     */
    public void parse(String key, String value) {
        switch (key) {
            case "type":
                this.type = value;
                break;
            case "name":
                this.name = value;
                break;
            case "desc":
                this.description = value;
                break;
            case "pdfView":
                this.pdfView = value;
                break;
            case "chatView":
                this.chatView = value;
                break;
            case "qaView":
                this.qaView = value;
                break;
            case "status":
                this.status = value;
                break;
        }
    }
}
