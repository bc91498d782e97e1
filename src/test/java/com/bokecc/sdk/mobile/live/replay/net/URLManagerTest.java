package com.bokecc.sdk.mobile.live.replay.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.sdk.mobile.live.replay.entity.ReplayResultInfo;
import com.bokecc.sdk.mobile.live.response.DWResponse;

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
        assertTrue(info.getSecurePlayUrl(), info.getSecurePlayUrl().matches("https://[^/]+/media/replay\\.wav"));
        assertTrue(info.getPlayUrl(), info.getPlayUrl().matches("http://[^/]+/media/replay\\.wav"));
        assertEquals(3, info.getDuration());
        assertEquals("", info.getPcmToken());
        JSONArray requests = StandInClient.requests();
        JSONObject request = requests.getJSONObject(requests.length() - 1);
        assertEquals("/api/vod/v2/play/mobilesdk", request.getString("path"));
        assertEquals("demo-record", request.getJSONObject("query").getString("recordid"));

        // an answer that says the replay is not valid (isValid false)
        URLManager.getInstance().getRePlayInfo("demo-room", "demo-user", "no-record", callback);
        assertTrue(StandInClient.await(() -> failed.size() == 1, 10_000));
        assertEquals(4003, failed.get(0).getCode());
        assertEquals(1, ok.size());
    }
}
