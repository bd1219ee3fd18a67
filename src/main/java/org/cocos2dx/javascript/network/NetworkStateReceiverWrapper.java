/*
 * Android broadcast receiver that forwards broadcasts and subscriptions to a NetworkStateReceiver.
 * After onDestroy drops that delegate, both calls do nothing. getNetworkState reads the shared
 * static state, so it keeps working without any wrapper instance.
 */
package org.cocos2dx.javascript.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiverWrapper extends BroadcastReceiver {

    NetworkStateReceiverInterface networkStateReceiver = new NetworkStateReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkStateReceiver != null) {
            networkStateReceiver.onReceive(context, intent);
        }
    }

    public void subscribe(NetworkStateSubscriberInterface subscriber) {
        if (networkStateReceiver != null) {
            networkStateReceiver.subscribe(subscriber);
        }
    }

    public static String getNetworkState() {
        return NetworkStateReceiver.getNetworkState().getJSONData();
    }

    public void onDestroy() {
        networkStateReceiver = null;
    }
}
