/*
 * Checks that NetBroadcastReceiver posts a NetMsg on the default EventBus only when the network
 * comes back after it was lost. The test object registers itself as a subscriber, and onNetMsg
 * collects every message into a list. The receiver is called directly with connectivity-change
 * intents while the Robolectric ConnectivityManager shadow is switched between a disconnected and
 * a connected Wi-Fi network.
 */
package com.bokecc.sdk.mobile.live.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bokecc.sdk.mobile.live.message.NetMsg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {

    /**
     * Filled by onNetMsg; the subscriber uses the bus's default delivery on the posting thread, so
     * a post made inside onReceive is already here when the next assert runs.
     */
    private final List<NetMsg> posted = new ArrayList<>();

    @Subscribe
    public void onNetMsg(NetMsg msg) {
        posted.add(msg);
    }

    @Test
    public void postsOnlyWhenTheNetworkReturnsAfterALoss() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetBroadcastReceiver receiver = new NetBroadcastReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering must come before the first broadcast, and the finally block unregisters so
        // the shared default bus does not keep delivering to this test instance after it ends.
        EventBus.getDefault().register(this);
        try {
            // Before any loss has been seen, a change broadcast posts nothing.
            receiver.onReceive(app, change);
            assertEquals(0, posted.size());

            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            // A disconnected network is a loss, but a loss alone still posts nothing.
            receiver.onReceive(app, change);
            assertEquals(0, posted.size());

            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Two broadcasts while connected give exactly one NET_CONNECTED message: the first
            // counts as the return after the loss, and the second has no new loss before it.
            receiver.onReceive(app, change);
            receiver.onReceive(app, change);
            assertEquals(1, posted.size());
            assertEquals(NetMsg.NET_CONNECTED, posted.get(0).getType());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
