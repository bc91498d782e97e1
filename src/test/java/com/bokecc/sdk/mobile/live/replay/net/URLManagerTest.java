/*
 * Exercises URLManager and SocketManager against the service that StandInClient runs. The first
 * test asks for replay play info twice through one callback, once for a valid record and once for
 * a record the service rejects, and reads back the request the service recorded. The second test
 * opens a socket, replaces it and releases it before either connects, then counts the viewers the
 * service still holds.
 */
package com.bokecc.sdk.mobile.live.replay.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.URLConstant;
import com.bokecc.sdk.mobile.live.replay.entity.ReplayResultInfo;
import com.bokecc.sdk.mobile.live.response.DWResponse;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInClient;

@RunWith(RobolectricTestRunner.class)
public class URLManagerTest {

    @Test
    public void getRePlayInfoGivesPlayInfoOrError() throws Exception {
        StandInClient.start();
        StandInClient.reset();
        // Copy-on-write lists, because the callback runs on another thread while the test thread
        // polls their sizes.
        List<DWResponse> ok = new CopyOnWriteArrayList<>();
        List<DWResponse> failed = new CopyOnWriteArrayList<>();
        UrlCallback<DWResponse> callback = new UrlCallback<DWResponse>() {
            @Override
            public void onResultOk(DWResponse response) {
                ok.add(response);
            }

            @Override
            public void onError(DWResponse response) {
                failed.add(response);
            }
        };
        URLManager.getInstance().getRePlayInfo("demo-room", "demo-user", "demo-record", callback);
        assertTrue(StandInClient.await(() -> ok.size() == 1, 10_000));
        ReplayResultInfo info = (ReplayResultInfo) ok.get(0);
        // Both URLs must name the same media path, the secure one over https and the plain one
        // over http, with any host.
        assertTrue(info.getSecurePlayUrl(), info.getSecurePlayUrl().matches("https://[^/]+/media/replay\\.wav"));
        assertTrue(info.getPlayUrl(), info.getPlayUrl().matches("http://[^/]+/media/replay\\.wav"));
        assertEquals(3, info.getDuration());
        assertEquals("", info.getPcmToken());
        JSONArray requests = StandInClient.requests();
        // The last recorded request is the play-info one: its videoid carries the room id passed
        // first, and recordid and userid carry the other two arguments.
        JSONObject request = requests.getJSONObject(requests.length() - 1);
        assertEquals("/api/vod/v2/play/mobilesdk", request.getString("path"));
        assertEquals("demo-record", request.getJSONObject("query").getString("recordid"));
        assertEquals("demo-user", request.getJSONObject("query").getString("userid"));
        assertEquals("demo-room", request.getJSONObject("query").getString("videoid"));

        // an answer that says the replay is not valid (isValid false)
        URLManager.getInstance().getRePlayInfo("demo-room", "demo-user", "no-record", callback);
        assertTrue(StandInClient.await(() -> failed.size() == 1, 10_000));
        // The error response carries 4003, and ok still holds one answer, so the failure never
        // reached onResultOk.
        assertEquals(4003, failed.get(0).getCode());
        assertEquals(1, ok.size());
        // the last request cached no answer, so there is nothing to time out
        assertFalse(URLManager.getInstance().checkoutRePlayUrlTimeout());
    }

    @Test
    public void socketsStillConnectingAreClosedOnReplaceAndRelease() throws Exception {
        StandInClient.start();
        StandInClient.reset();
        // Logs in over plain HTTP to get the pusher node and session id that the socket URL is
        // built from.
        JSONObject login = new JSONObject(DWHttpRequest.retrieve(URLConstant.URL_LOGIN
                + "?userid=demo-user&roomid=demo-room&recordid=demo-record&viewername=viewer", 10_000)).getJSONObject("datas");
        String url = SocketIOHelper.getReplayPusherUrl(login.getJSONObject("pusherNode"), login.getString("sessionId"), true, "primary", "demo-room");
        SocketManager sockets = new SocketManager();
        sockets.initSocketIO(url);
        sockets.initSocketIO(url); // before the first has connected
        sockets.release(); // before the second has connected
        // A condition that is never true makes await wait the full 3 s, giving both sockets time
        // to finish connecting or closing.
        StandInClient.await(() -> false, 3_000);
        // No viewer remains, so neither half-open socket outlived being replaced or released.
        assertEquals(0, StandInClient.viewers().length());
    }
}
