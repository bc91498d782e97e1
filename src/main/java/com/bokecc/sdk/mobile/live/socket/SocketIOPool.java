/*
 * Creates Socket.IO clients for a URL and keeps each one in a static list, so that
 * disConnectSocket can later disconnect and drop every socket created since its last call. Both
 * public methods synchronize on the class, which also guards the list for the unsynchronized
 * private helper.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.text.TextUtils;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocketIOPool {
    private static List<Socket> sockets = new ArrayList<Socket>();

    /**
     * 获得socket连接池获得连接
     *
     * @param url
     * @param options
     * @return
     */
    public static synchronized Socket getSocketIO(String url, IO.Options options) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // IO.socket only builds the client; connecting is left to the caller. An empty url
            // returns null above, so nothing is pooled for it.
            Socket socketIO = IO.socket(url, options);
            sockets.add(socketIO);
            return socketIO;
        } catch (NullPointerException e) {
            Log.e(SocketIOPool.class.getName(), e.getLocalizedMessage());
            return null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 关闭所有连接
     */
    public static synchronized void disConnectSocket() {
        disconnectAll();
    }

    /**
     * 断开所有连接并从连接池中移除
     */
    private static void disconnectAll() {
        for (Iterator<Socket> it = sockets.iterator(); it.hasNext(); ) {
            Socket s = it.next();
            s.disconnect();
            it.remove();
        }
    }
}
