/*
 * Keeps one socket.io client per URL. initSocketIO creates or reuses the socket, attaches logging
 * listeners, starts connecting and stores it in the map. disConnectSocket and release close
 * sockets and drop their map entries. The map is the only shared state, and a URL must go through
 * initSocketIO before the other two methods can find anything for it.
 */
package com.bokecc.sdk.mobile.live.replay.net;

import android.text.TextUtils;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SocketManager {

    private static final String TAG = "SocketManager";

    /**
     * Keyed by the exact socket URL string, so two spellings of the same address get separate
     * sockets.
     */
    private Map<String, Socket> sockets = new HashMap<>();

    public void initSocketIO(String socketUrl) {
        if (TextUtils.isEmpty(socketUrl)) {
            return;
        }
        Socket mIOSocket = sockets.get(socketUrl);
        // A socket that is already connected for this URL is kept as it is, so repeated calls with
        // the same URL do nothing.
        if (mIOSocket != null && mIOSocket.connected()) {
            return;
        }
        // A socket still connecting (or dead) for this URL is closed before it is replaced.
        if (mIOSocket != null) {
            mIOSocket.disconnect();
        }
        try {
            mIOSocket = IO.socket(socketUrl, SocketIOHelper.getDWOptions());
        } catch (URISyntaxException e) {
            ELog.e(TAG, "getSocketIO failed :" + e.getMessage());
        }
        if (mIOSocket != null) {
            mIOSocket.on("connecting", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    ELog.d(TAG, "Socket Connecting");
                }
            });
            mIOSocket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    ELog.d(TAG, "Socket Connected");
                }
            });
            mIOSocket.on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    ELog.d(TAG, "Socket Error");
                }
            });
            mIOSocket.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    ELog.d(TAG, "Socket disconnect");
                }
            });
            mIOSocket.on("reconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    ELog.d(TAG, "DWLiveReplay Socket reconnect");
                }
            });
            ELog.d(TAG, "socket Start connect...:" + socketUrl);
            // connect() starts the handshake without waiting, so the socket goes into the map
            // while still connecting. A later initSocketIO call for the same URL sees it as not
            // connected and replaces it.
            mIOSocket.connect();
            sockets.put(socketUrl, mIOSocket);
        }
    }

    public void disConnectSocket(String socketUrl) {
        // Only a connected socket is closed and removed. A socket still connecting stays in the
        // map until release or a later initSocketIO call.
        Socket mIOSocket = sockets.get(socketUrl);
        if (mIOSocket != null && mIOSocket.connected()) {
            mIOSocket.disconnect();
            sockets.remove(socketUrl);
        }
    }

    /**
     * Disconnects every socket, connected or still connecting, and then empties the map. Entries
     * are only read during iteration, and clear() comes after the loop.
     */
    public void release() {
        Iterator<String> iterator = sockets.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Socket mIOSocket = sockets.get(key);
            if (mIOSocket != null) {
                mIOSocket.disconnect();
            }
        }
        sockets.clear();
    }
}
