/*
 * Supplies Socket.IO client settings and builds connection URLs for live and replay sessions. Both
 * URL builders read a host from a server JSON result under a caller-chosen key, prefix http or
 * https, append a path and then a query string from HttpUtil.createQueryString, and return null
 * when the key is absent.
 */
package com.bokecc.sdk.mobile.live.socket;

import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import io.socket.client.IO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocketIO连接辅助
 */
public final class SocketIOHelper {

    /**
     * 默认的socket连接重试次数
     */
    public static final int SOCKET_IO_RECONNECT_ATTEMPTS = 5;

    /**
     * 获得直播socketio连接options
     *
     * @return
     */
    public static IO.Options getDWOptions() {
        IO.Options dwOptions = new IO.Options();
        // forceNew makes IO.socket build a fresh Manager on every call instead of reusing a cached
        // one for the same host, so each socket gets its own underlying connection.
        dwOptions.forceNew = true;
        dwOptions.reconnectionAttempts = SOCKET_IO_RECONNECT_ATTEMPTS;
        dwOptions.reconnection = true;
        // Connection timeout in milliseconds; automatic reconnection gives up after
        // SOCKET_IO_RECONNECT_ATTEMPTS (5) failed tries.
        dwOptions.timeout = 5000L;
        return dwOptions;
    }

    /**
     * 获得socketio的连接url
     *
     * @param result
     * @param viewer
     * @param useHttps
     * @param nodeName
     * @param namespace
     * @return
     */
    public static String getPusherUrl(JSONObject result, Viewer viewer, boolean useHttps, String nodeName, String namespace) throws JSONException {
        StringBuilder pushUrlBuilder = new StringBuilder();
        // A missing node key yields null instead of an exception, so callers must check the result
        // before creating a socket.
        if (!result.has(nodeName)) {
            return null;
        }
        String socketIOUrl = result.getString(nodeName);
        if (useHttps) {
            pushUrlBuilder.append("https://").append(socketIOUrl);
        } else {
            pushUrlBuilder.append("http://").append(socketIOUrl);
        }
        pushUrlBuilder.append("/").append(namespace);

        Map<String, String> queryMap = new HashMap<String, String>();
        // A null viewer still produces a sessionid parameter, only with an empty value.
        queryMap.put("sessionid", (viewer == null) ? "" : viewer.getKey());
        queryMap.put("platform", "2");
        queryMap.put("terminal", "1");
        pushUrlBuilder.append("?").append(HttpUtil.createQueryString(queryMap));
        return pushUrlBuilder.toString();
    }

    /**
     * 获得回放的socketio连接url
     * @param result
     * @param sessionId
     * @param useHttps
     * @param nodeName
     * @param roomId
     * @return
     */
    public static String getReplayPusherUrl(JSONObject result,String sessionId, boolean useHttps, String nodeName, String roomId) throws JSONException {
        StringBuilder pushUrlBuilder = new StringBuilder();
        if (!result.has(nodeName)) {
            return null;
        }
        String socketIOUrl = result.getString(nodeName);
        if (useHttps) {
            pushUrlBuilder.append("https://").append(socketIOUrl);
        } else {
            pushUrlBuilder.append("http://").append(socketIOUrl);
        }
        pushUrlBuilder.append("/").append("replay?");
        pushUrlBuilder.append("roomid=").append(roomId).append("&");
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("sessionid", sessionId);
        queryMap.put("platform", "2");
        queryMap.put("terminal", "1");
        pushUrlBuilder.append(HttpUtil.createQueryString(queryMap));
        return pushUrlBuilder.toString();
    }

}
