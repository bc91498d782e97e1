/*
 * Keeps one boolean across broadcasts and posts NET_CONNECTED to the default EventBus only on a
 * change from lost to available.
 */
package com.bokecc.sdk.mobile.live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bokecc.sdk.mobile.live.message.NetMsg;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播。断网后网络恢复时发送NetMsg，注册时的粘性广播和网络一直可用时不发送
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    // 网络是否断开过
    private boolean netLost;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkUtils.isNetworkAvailable(context);
        // This return keeps registration itself from ever posting, even when the network is up.
        if (isInitialStickyBroadcast()) {
            // 只记录注册时的网络状态
            netLost = !available;
            return;
        }
        if (!available) {
            netLost = true;
        } else if (netLost) {
            // Cleared before posting, so a repeated available broadcast sends no second message.
            netLost = false;
            EventBus.getDefault().post(new NetMsg(NetMsg.NET_CONNECTED));
        }
    }
}
