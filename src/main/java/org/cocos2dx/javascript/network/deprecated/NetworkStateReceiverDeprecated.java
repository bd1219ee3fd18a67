/*
 * Turns connectivity broadcasts into change notices using NetworkInfo and TelephonyManager
 * readings. onReceive reduces the active network to a type, a label and possibly a
 * TelephonyManager. Only when the label differs from the current one does updateState copy current
 * into old, load the new values and call every subscriber with the current and old states. States
 * and subscribers are static, so all instances share them.
 */
package org.cocos2dx.javascript.network.deprecated;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.network.NetworkStateReceiverInterface;
import org.cocos2dx.javascript.network.NetworkStateSubscriberInterface;

public class NetworkStateReceiverDeprecated implements NetworkStateReceiverInterface {

    private static NetworkStateDeprecated oldNetworkState = new NetworkStateDeprecated();

    private static NetworkStateDeprecated currentNetworkState = new NetworkStateDeprecated();

    private static List<NetworkStateSubscriberInterface> subscriberList = new ArrayList<>();

    /**
     * Groups a network subtype code into a generation label: 2G, 3G or 4G, with
     * NETWORK_TYPE_UNKNOWN and unlisted codes giving "Unknown".
     */
    private String getMobileNetworkType(int networkType) {
        String result = "Unknown";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                result = "4G";
                break;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                break;

        }

        return result;
    }

    /**
     * Old must take the current values before current changes, so subscribers get the previous
     * state as the second argument.
     */
    public void updateState(int pType, String pNetworkName, TelephonyManager pTelephonyManager) {
        oldNetworkState.updateState(currentNetworkState);
        currentNetworkState.updateState(pType, pNetworkName, pTelephonyManager);
        update();
    }

    /**
     * Same sequence without a TelephonyManager, so the new state carries no carrier entries.
     */
    public void updateState(int pType, String pNetworkName) {
        oldNetworkState.updateState(currentNetworkState);
        currentNetworkState.updateState(pType, pNetworkName);
        update();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            int networkType = NetworkStateDeprecated.DEFAULT_NETWORK_TYPE;
            String networkName = NetworkStateDeprecated.DEFAULT_NETWORK_NAME;
            TelephonyManager telephonyManager = null;
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is absent, unavailable or not connected leaves the -1 type and the
            // NO_CONNECTION label.
            if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // On mobile, type and label both stay at their defaults when telephony reports
                    // an unknown type. The manager is still passed on, and setTelephonyManager
                    // then writes no carrier entries because it checks the same type.
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int typeNetwork = telephonyManager.getNetworkType();
                    if (typeNetwork != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        networkType = activeNetwork.getType();
                        // The label is the generation of the active network's subtype, e.g. an LTE
                        // subtype gives 4G.
                        networkName = getMobileNetworkType(activeNetwork.getSubtype());
                    }
                } else if (activeNetwork.getType() != NetworkStateDeprecated.DEFAULT_NETWORK_TYPE) {
                    networkType = activeNetwork.getType();
                    // Other networks use the system's type name as the label, e.g. WIFI.
                    networkName = activeNetwork.getTypeName();
                }
            }
            // Change is judged by label, not type: moving from 3G to 4G on mobile counts as a
            // change, while a move between two networks with the same label does not.
            if (isNetworkStateChanged(networkName)) {
                updateState(networkType, networkName, telephonyManager);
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

    public boolean hasConnectivity(Context pContext) {
        ConnectivityManager cm =
                (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires only availability, not a connection, unlike the check in onReceive.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();
    }

    public boolean isNetworkStateChanged(int networkType) {
        return currentNetworkState.getNetworkType() != networkType;
    }

    public boolean isNetworkStateChanged(String pNetworkName) {
        return !currentNetworkState.getMobileNetworkNameByType().equals(pNetworkName);
    }

    public static NetworkStateDeprecated getNetworkState() {return currentNetworkState;}
}
