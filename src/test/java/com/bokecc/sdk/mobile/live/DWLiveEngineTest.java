/*
 * Checks that engine init reports through its InitCallback, and that a live session recovers after
 * the network drops and returns. One proxy implements both the live and login listeners and
 * records every callback name into calls. After the join, the test counts play-URL requests and
 * socket connects as a baseline. It then fakes a disconnect and a reconnect through Robolectric's
 * ConnectivityManager shadow and a connectivity broadcast, and waits for both counts to grow.
 */
package com.bokecc.sdk.mobile.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInClient;

@RunWith(RobolectricTestRunner.class)
public class DWLiveEngineTest {

    /**
     * Copy-on-write because callbacks add to the list from SDK threads while await reads it from
     * the test thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** Init reaches the InitCallback; a lost and regained network restarts play and socket through NetMsg. */
    @Test
    public void initThenNetworkReturnRestartsPlayAndSocket() {
        StandInClient.start();
        Application app = RuntimeEnvironment.getApplication();
        // Holds the Boolean the callback gets; null means it has not fired yet, so the wait
        // accepts either true or false.
        AtomicReference<Boolean> x5 = new AtomicReference<>();
        DWLiveEngine.setInitCallback(x5::set);
        DWLiveEngine.init(app);
        assertTrue("InitCallback", StandInClient.await(() -> x5.get() != null, 10_000));

        // Implements both listener types so one recorder serves login and play; each method
        // records its name and returns null.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DWLiveListener.class, DWLiveLoginListener.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                });
        LoginInfo info = new LoginInfo();
        info.setUserId("demo-user");
        info.setRoomId("demo-room");
        DWLive live = DWLive.getInstance();
        live.setDWLiveLoginParams((DWLiveLoginListener) listener, info);
        live.startLogin();
        assertTrue("login", StandInClient.await(() -> calls.contains("onLogin"), 10_000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocView docView = new DocView(activity);
        activity.setContentView(docView);
        live.setDWLivePlayParams((DWLiveListener) listener, activity, docView, new DWLivePlayer(activity));
        live.start();
        // onInitFinished marks the completed join, and the counts taken right after it are the
        // baseline the reconnect must exceed.
        assertTrue("joined", StandInClient.await(() -> calls.contains("onInitFinished"), 15_000));
        int plays = playRequests();
        int connects = StandInClient.received("connect").length();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The disconnect comes first, so the connect that follows arrives as a change from having
        // no network.
        network(app, cm, NetworkInfo.State.DISCONNECTED);
        network(app, cm, NetworkInfo.State.CONNECTED);
        // Both counts must rise above the baseline: at least one new play-URL request and one new
        // socket connect.
        assertTrue("play URL asked again and socket opened again", StandInClient.await(() ->
                playRequests() > plays && StandInClient.received("connect").length() > connects, 10_000));
        live.stop();
    }

    private static void network(Application app, ConnectivityManager cm, NetworkInfo.State state) {
        // The DetailedState is looked up by the simple state's name, for example CONNECTED to
        // DetailedState.CONNECTED, on a Wi-Fi type marked as available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // The broadcast lets registered receivers notice the new active network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the queued broadcast before this method returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int playRequests() {
        JSONArray requests = StandInClient.requests();
        int n = 0;
        for (int i = 0; i < requests.length(); i++) {
            // Counts every recorded request to the play path; for example, one request before the
            // drop and one after give 1 and then 2.
            n += "/api/rtmp/play".equals(requests.optJSONObject(i).optString("path")) ? 1 : 0;
        }
        return n;
    }
}
