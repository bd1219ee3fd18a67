/*
 * Holds one connectivity snapshot as an integer type and serves it as JSON with a single
 * NETWORK_NAME entry. updateState sets the type and rebuilds the map from getNetworkName, so
 * getJSONData reflects only types passed through updateState, while setNetworkType alone leaves
 * the map unchanged.
 */
package org.cocos2dx.javascript.network;

import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkState {

    public static final int DEFAULT_NETWORK_TYPE = -1;

    public static final String DEFAULT_NETWORK_NAME = "NO_CONNECTION";

    public static final String CELLULAR_NETWORK_NAME = "CELLULAR";

    public static final String WIFI_NETWORK_NAME = "WIFI";

    public static final String NETWORK_NAME = "NETWORK_NAME";

    private int networkType = DEFAULT_NETWORK_TYPE;

    private final Map<String, String> data = new HashMap<>();

    public NetworkState() {
        updateState(DEFAULT_NETWORK_TYPE);
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * Only ConnectivityManager.TYPE_MOBILE and TYPE_WIFI get names; -1 and any other type read as
     * NO_CONNECTION.
     */
    public String getMobileNetworkNameByType() {

        if (networkType == ConnectivityManager.TYPE_MOBILE)
            return CELLULAR_NETWORK_NAME;
        if (networkType == ConnectivityManager.TYPE_WIFI)
            return WIFI_NETWORK_NAME;
        return DEFAULT_NETWORK_NAME;
    }

    public String getNetworkName() {
        return getMobileNetworkNameByType();
    }

    public void updateState(NetworkState networkState) {
        updateState(networkState.getNetworkType());
    }

    public void updateState(int networkType) {
        setNetworkType(networkType);
        // Clearing before the put keeps the map at exactly one entry.
        data.clear();
        data.put(NETWORK_NAME, getNetworkName());
    }

    public String getJSONData() {
        return new JSONObject(data).toString();
    }
}
