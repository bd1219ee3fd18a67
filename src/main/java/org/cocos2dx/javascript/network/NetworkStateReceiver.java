/*
 * Turns connectivity broadcasts into change notices for subscribers, based on the transport of the
 * active network. onReceive reduces the network to a mobile, Wi-Fi or default type. Only when that
 * type differs from the current one does updateState copy current into old, load the new type and
 * call every subscriber with the current and old states. The states and the subscriber list are
 * static, so every instance shares and updates the same data.
 */
package org.cocos2dx.javascript.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver implements NetworkStateReceiverInterface {

    private static NetworkState oldNetworkState = new NetworkState();

    private static NetworkState currentNetworkState = new NetworkState();

    protected static List<NetworkStateSubscriberInterface> subscriberList = new ArrayList<>();

    /**
     * Order matters: copying current into old first keeps the previous value for subscribers, e.g.
     * going from Wi-Fi to cellular delivers {"NETWORK_NAME":"CELLULAR"} as current and
     * {"NETWORK_NAME":"WIFI"} as old.
     */
    public void updateState(int pType) {
        oldNetworkState.updateState(currentNetworkState);
        currentNetworkState.updateState(pType);
        update();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getExtras() != null) {
            int networkType = NetworkState.DEFAULT_NETWORK_TYPE;
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc != null) {
                // Cellular is checked first, so a network reporting both transports counts as
                // mobile; null capabilities or any other transport keep the -1 type.
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkType = ConnectivityManager.TYPE_MOBILE;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkType = ConnectivityManager.TYPE_WIFI;
                }
            }
            if (isNetworkStateChanged(networkType)) {
                updateState(networkType);
            }
        }
    }


    @Override
    public void subscribe(NetworkStateSubscriberInterface subscriber) {
        subscriberList.add(subscriber);
    }

    public void unSubscribe(NetworkStateSubscriberInterface subscriber) {
        subscriberList.remove(subscriber);
    }

    public void update() {
        for (NetworkStateSubscriberInterface subscriber: subscriberList) {
            updateSubscriber(subscriber);
        }
    }

    public void updateSubscriber(NetworkStateSubscriberInterface subscriber) {
        subscriber.update(currentNetworkState, oldNetworkState);
    }

    public boolean isNetworkStateChanged(int networkType) {
        return currentNetworkState.getNetworkType() != networkType;
    }

    public static NetworkState getNetworkState() {return currentNetworkState;}

}
