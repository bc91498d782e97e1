/*
 * Base for HTTP POST requests. onPost stores the listener and reads the headers on the caller's
 * thread. On a shared thread pool it then checks connectivity, sends a url-encoded form and passes
 * the body to parserTask. The parsed result goes to finishTask through a main-looper Handler.
 * Every failure is posted to requestListener.onRequestFailed with a code (the HTTP status or -1)
 * and a TipStrConfig message. requestListener is one field per instance, so a second onPost on the
 * same instance replaces the listener that pending failures will reach.
 */
package com.bokecc.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.common.application.ApplicationData;
import com.bokecc.common.http.bean.NetworkInfo;
import com.bokecc.common.http.bean.ResponseInfo;
import com.bokecc.common.http.config.TipStrConfig;
import com.bokecc.common.http.listener.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求基类<br/>
 * 请求和{@link #parserTask(String)}在后台线程执行，{@link #finishTask(Object)}和失败回调在主线程执行
 */
public abstract class BaseRequest {

    /**
     * 连接和读取超时时间，单位ms
     */
    private static final int TIMEOUT = 10000;

    /**
     * One cached pool shared by all requests; it creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so finishTask and failure callbacks run on the UI thread whatever
     * thread called onPost.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Optional. When it is null, getNetworkInfo falls back to ApplicationData's Application, which
     * must have been initialized.
     */
    private Context context;

    protected RequestListener requestListener;

    public BaseRequest() {

    }

    public BaseRequest(Context context) {
        this.context = context;
    }

    /**
     * 配置请求头部信息
     */
    protected Map<String, String> getRequestHeaders() {
        // Returns a new empty map on each call; subclasses override it to add headers.
        return new HashMap<>();
    }

    /**
     * 解析返回内容，在后台线程执行
     * @param json 返回内容
     * @return 交给{@link #finishTask(Object)}的结果
     */
    protected abstract Object parserTask(String json) throws Exception;

    /**
     * 请求完成，在主线程执行
     * @param obj {@link #parserTask(String)}的结果
     */
    protected abstract void finishTask(Object obj);

    /**
     * 发出Post请求，参数以表单形式(application/x-www-form-urlencoded)发送
     * @param url 请求连接
     * @param params 请求参数，null值按空字符串发送
     * @param listener 请求回调
     */
    protected void onPost(final String url, final Map<String, Object> params, RequestListener listener) {
        // Stored before the task is queued, so any failure the task posts finds this listener.
        requestListener = listener;
        // The headers are read on the calling thread, before the background task starts.
        final Map<String, String> headers = getRequestHeaders();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without a connected active network, the request fails with -1 before any
                // connection is opened.
                if (!getNetworkInfo().isConnectToNetwork()) {
                    onFailed(-1, TipStrConfig.error_no_network);
                    return;
                }
                ResponseInfo response;
                // The order of the catches matters. SocketTimeoutException and
                // UnknownHostException are subclasses of IOException, so they must come before it.
                // A null params map throws inside post and ends in the generic catch as
                // error_unknown.
                try {
                    response = post(url, params, headers);
                } catch (HttpCodeException e) {
                    onFailed(e.code, TipStrConfig.error_unknownetwork);
                    return;
                } catch (SocketTimeoutException e) {
                    onFailed(-1, TipStrConfig.error_timeout);
                    return;
                } catch (UnknownHostException e) {
                    onFailed(-1, TipStrConfig.error_unknowhost);
                    return;
                } catch (IOException e) {
                    onFailed(-1, TipStrConfig.error_network);
                    return;
                } catch (Exception e) {
                    onFailed(-1, TipStrConfig.error_unknown + e.getMessage());
                    return;
                }
                final Object result;
                try {
                    // Runs on the background thread. Any exception reports error_parser with -1,
                    // and finishTask is then not called.
                    result = parserTask(response.getBody());
                } catch (Exception e) {
                    onFailed(-1, TipStrConfig.error_parser);
                    return;
                }
                // Only the success path reaches finishTask, and it receives just the parsed
                // object.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishTask(result);
                    }
                });
            }
        });
    }

    /**
     * 获取当前网络信息
     */
    private NetworkInfo getNetworkInfo() {
        NetworkInfo networkInfo = new NetworkInfo();
        Context ctx = context != null ? context : ApplicationData.getInstance().getApplication();
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        // Counts as connected only if there is an active network and it is connected; no active
        // network gives false.
        networkInfo.setConnectToNetwork(activeInfo != null && activeInfo.isConnected());
        return networkInfo;
    }

    /**
     * 在主线程回调失败
     */
    private void onFailed(final int code, final String message) {
        // If no listener is set, the failure is dropped without a callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (requestListener != null) {
                    requestListener.onRequestFailed(code, message);
                }
            }
        });
    }

    /**
     * 发出Post请求，返回码不是200时抛出{@link HttpCodeException}
     */
    private static ResponseInfo post(String requestUrl, Map<String, Object> params, Map<String, String> headers) throws Exception {
        // Builds the form body in map iteration order. For example, {a:"x y", b:null} gives
        // "a=x+y&b=", because URLEncoder turns a space into + and a null value becomes empty.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append("&");
            }
            Object value = entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "utf-8"));
            body.append("=");
            body.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "utf-8"));
        }
        byte[] data = body.toString().getBytes("utf-8");

        HttpURLConnection conn = null;
        try {
            // openConnection gives an HttpsURLConnection for https, with the default trust.
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            // The connect and read limits are each 10000 ms.
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Custom headers are set after this line, so a Content-Type from getRequestHeaders
            // replaces the default.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int responseCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, throws and is
            // reported with that code.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpCodeException(responseCode);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until -1 and decodes once at the end, so a UTF-8 character
            // split across chunks comes out whole.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return new ResponseInfo(bytes.toString("utf-8"), conn.getHeaderFields());
        } finally {
            // The finally block disconnects on every path, including the throws above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 返回码不是200
     */
    private static class HttpCodeException extends Exception {

        /**
         * The HTTP status that the HttpCodeException catch in onPost passes to onFailed.
         */
        private final int code;

        HttpCodeException(int code) {
            this.code = code;
        }
    }
}
