/*
 * Holds a connectivity snapshot made of a type, a display label and an optional TelephonyManager,
 * and serves it as JSON. updateState clears the map, stores the three values, lets
 * setTelephonyManager add carrier entries, and then adds NETWORK_NAME. The result holds only
 * NETWORK_NAME unless the TelephonyManager supplied reports a known network type and a non-empty
 * operator string. In that case MCC, MNC, SPN and MOBILE_NETWORK_NAME are added too. Carrier
 * values are read from the manager at the moment it is set, not kept from an earlier snapshot.
 */
package org.cocos2dx.javascript.network.deprecated;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkStateDeprecated {

    public static final int DEFAULT_NETWORK_TYPE = -1;

    public static final String DEFAULT_NETWORK_NAME = "NO_CONNECTION";

    public static final String NETWORK_NAME = "NETWORK_NAME";

    public static final String UNKNOWN_MOBILE_NETWORK_NAME = "UNKNOWN_MOBILE_NETWORK_TYPE";

    public static final String MOBILE_COUNTRY_CODE = "MCC";

    public static final String MOBILE_NETWORK_CODE = "MNC";

    public static final String MOBILE_SERVICE_PROVIDER_NAME = "SPN";

    public static final String MOBILE_NETWORK_NAME = "MOBILE_NETWORK_NAME";

    private int networkType = DEFAULT_NETWORK_TYPE;

    /**
     * Holds the label the receiver chose, such as 4G or a system type name; the receiver compares
     * it to detect changes, and it becomes the NETWORK_NAME entry.
     */
    private String networkName = DEFAULT_NETWORK_NAME;

    private TelephonyManager telephonyManager;

    /**
     * Rebuilt on each updateState; getJSONData serializes it as is.
     */
    private Map<String, String> data = new HashMap<>();

    public NetworkStateDeprecated() {
        updateState(DEFAULT_NETWORK_TYPE, DEFAULT_NETWORK_NAME);
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * Returns the stored label, not a lookup; the static overload below maps a TelephonyManager
     * type code instead.
     */
    public String getMobileNetworkNameByType() {
        return networkName;
    }

    public void setNetworkName(String pNetworkName) {
        this.networkName = pNetworkName;
    }

    public String getNetworkName() {
        return networkName;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * Fills carrier entries from live telephony readings at call time. The operator string splits
     * after its third character, e.g. "310260" gives MCC "310" and MNC "260". MOBILE_NETWORK_NAME
     * comes from the static mapping of the current telephony type, such as LTE. The manager is
     * stored even when no entries were written, so later copies can query it again.
     */
    public void setTelephonyManager(TelephonyManager pTelephonyManager) {
        if (pTelephonyManager != null) {
            int networkType = pTelephonyManager.getNetworkType();
            if (networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                String networkOperator = pTelephonyManager.getNetworkOperator();
                if (!TextUtils.isEmpty(networkOperator)) {
                    String mcc = networkOperator.substring(0, 3);
                    String mnc = networkOperator.substring(3);
                    data.put(MOBILE_COUNTRY_CODE, mcc);
                    data.put(MOBILE_NETWORK_CODE, mnc);
                    data.put(MOBILE_SERVICE_PROVIDER_NAME, pTelephonyManager.getSimOperatorName());
                    data.put(MOBILE_NETWORK_NAME, getMobileNetworkNameByType(networkType));
                }
            }
        }
        this.telephonyManager = pTelephonyManager;
    }

    /**
     * Copying passes the source's TelephonyManager rather than its map, so the carrier entries are
     * read again at copy time.
     */
    public void updateState(NetworkStateDeprecated pNetworkState) {
        updateState(pNetworkState.getNetworkType(),
                pNetworkState.getMobileNetworkNameByType(), pNetworkState.getTelephonyManager());
    }

    public void updateState(int networkType, String networkName, TelephonyManager telephonyManager) {
        // Clearing must come before setTelephonyManager, which writes into the same map; clearing
        // afterwards would drop the carrier entries.
        data.clear();
        setNetworkType(networkType);
        setNetworkName(networkName);
        setTelephonyManager(telephonyManager);

        data.put(NETWORK_NAME, getNetworkName());
    }

    /**
     * This form passes no TelephonyManager, so the JSON holds NETWORK_NAME alone.
     */
    public void updateState(int networkType, String networkName) {
        updateState(networkType, networkName,null);
    }

    /**
     * Maps a TelephonyManager network type code to a technology label; NETWORK_TYPE_UNKNOWN and
     * any code not listed both give UNKNOWN_MOBILE_NETWORK_TYPE.
     */
    public static String getMobileNetworkNameByType(int pNetworkType) {

        String networkTypeName = UNKNOWN_MOBILE_NETWORK_NAME;
        switch (pNetworkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeName = "CDMA - EvDo rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeName = "CDMA - EvDo rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeName = "CDMA - EvDo rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeName = "CDMA - eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeName = "CDMA - 1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                networkTypeName = "IWLAN";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                networkTypeName = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                networkTypeName = "TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "iDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeName = "HSUPA";
                break;
            default:
                networkTypeName = UNKNOWN_MOBILE_NETWORK_NAME;
        }
        return networkTypeName;
    }

    public String getJSONData() {
        return new JSONObject(data).toString();
    }
}
