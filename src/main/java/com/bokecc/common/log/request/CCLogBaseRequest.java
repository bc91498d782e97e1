/*
 * Adds a phoneInfo header to every log request and turns the server's reply into a status code
 * plus payload. parserTask runs first and records responseCode and errorMessage in fields.
 * finishTask then reads them to pick the listener callback, so the two must run in that order on
 * the same instance. Parsed payloads come from the listener's onParserBody.
 */
package com.bokecc.common.log.request;

import android.content.Context;

import com.bokecc.common.http.BaseRequest;
import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.common.log.CCLogRequestCallback;
import com.bokecc.common.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * des:请求日志基类
 */

public class CCLogBaseRequest<T> extends BaseRequest {

    protected CCLogRequestCallback<T> callback;
    public final int SUCCESS_OPERATION = 0;
    protected static String token = "";
    private String codeKey = "code";
    private String messageKey = "message";
    private String dataKey = "data";
    /**
     * Starts at -1, so replies that never set it end up on the failure path.
     */
    protected int responseCode = -1;
    private String errorMessage = "";

    public CCLogBaseRequest() {

    }

    public CCLogBaseRequest(CCLogRequestCallback<T> callback) {
        this.callback = callback;
    }

    public CCLogBaseRequest(Context context, CCLogRequestCallback<T> callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * 配置phoneInfo标头
     */
    private String buildPhoneInfo() {
        String systemValue = "";
        try {
            systemValue = URLEncoder.encode(Tools.getSystemVersion(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String modelValue = "";
        try {
            modelValue = URLEncoder.encode(Tools.getPhoneModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String pixelValue = Tools.getScreenWidth() + "*" + Tools.getScreenHeight();
        String androidID = Tools.getAndroidID();
        // With a 1080 by 1920 screen this yields "sv=...;pm=...;ss=1080*1920;did=...;". Values are
        // URL-encoded, so spaces become '+' and any ';' or '=' in them cannot break the fields. A
        // failed encoding leaves that field empty.
        String phoneInfo = "sv=" + systemValue + ";pm=" + modelValue + ";ss=" + pixelValue + ";did=" + androidID + ";";
        return phoneInfo;
    }

    /**
     * 配置请求头部信息
     */
    @Override
    protected Map<String, String> getRequestHeaders() {
        Map<String, String> phoneInfo = new HashMap<>();
        phoneInfo.put("phoneInfo", buildPhoneInfo());
        return phoneInfo;
    }

    @Override
    protected Object parserTask(String json) throws Exception {
        if (json != null && json.length() > 0) {
            // A bare "ok" body counts as success with code 0 and is returned as the string.
            if (json.equals("ok")) {//适配异常返回值
                responseCode = 0;
                return json;
            }
            JSONObject result = new JSONObject(json);
            String resultString = result.optString("result");
            // For example {"result":"FAIL","error":{"code":401,"message":"x"}} sets code 401 and
            // message "x". Without an error object only error_msg is read, and the code keeps its
            // prior value.
            if (resultString != null && resultString.equals("FAIL")) {//请求失败
                JSONObject error = result.optJSONObject("error");
                if (error != null) {
                    responseCode = error.optInt(codeKey);
                    errorMessage = error.optString(messageKey);
                } else {
                    errorMessage = result.optString("error_msg");
                }
                return null;
            } else if (resultString != null && resultString.equals("OK")) {//请求成功
                responseCode = SUCCESS_OPERATION;
                if (!result.isNull(dataKey)) {
                    // Only an object under data is unwrapped; a null, missing or non-object data
                    // passes the whole reply.
                    if (result.optJSONObject(dataKey) != null) {
                        return requestListener.onParserBody(result.getJSONObject(dataKey));
                    } else {
                        return requestListener.onParserBody(result);
                    }
                } else {
                    return requestListener.onParserBody(result);
                }
            } else {//不符合系统结构  显示json
                // Any other result leaves responseCode untouched, so the raw text reaches the
                // failure path unless the code was already 0.
                return json;
            }
        } else {
            // Null or empty bodies give the listener an empty object without changing
            // responseCode.
            return requestListener.onParserBody(new JSONObject());
        }
    }

    @Override
    protected void finishTask(Object obj) {
        // A true from onHandleCode consumes the result and skips both callbacks below.
        if (requestListener != null && requestListener.onHandleCode(responseCode, errorMessage, obj))
            return;//针对特殊状态码自行处理

        if (responseCode != SUCCESS_OPERATION) {
            if (requestListener != null)//已有默认的错误提示，若类中有单独处理则以单独处理为准
                requestListener.onRequestFailed(responseCode, errorMessage);
            else
                Tools.showToast(errorMessage, false);
        } else {
            if (requestListener != null)
                requestListener.onRequestSuccess(obj);
        }
    }
}
