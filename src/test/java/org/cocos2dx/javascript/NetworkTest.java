/*
 * Checks that connectivity changes reach the script as one doNotifyChangeNetworkState call
 * carrying two network-name JSON objects. It covers the receiver of a started AppActivity and
 * NetworkStateReceiverDeprecated called directly. The helpers fake the active network in
 * Robolectric's ConnectivityManager shadow: transports() gives it capabilities for the activity
 * tests, and activeInfo() gives it a legacy NetworkInfo for the deprecated receiver. notified()
 * picks those calls out of script() so a test can count them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.network.NetworkStateSubscriber;
import org.cocos2dx.javascript.network.deprecated.NetworkStateReceiverDeprecated;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class NetworkTest extends AppTestSupport {

    /**
     * The noConnectivity=false extra is what makes a broadcast count, because a bare
     * CONNECTIVITY_ACTION is expected to notify nothing. Tests send copies made with new
     * Intent(CHANGE), not this shared instance.
     */
    private static final Intent CHANGE = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false);

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ConnectivityManager cm() {
        return app().getSystemService(ConnectivityManager.class);
    }

    /**
     * Attaches fresh capabilities holding only the given transports to whichever network the
     * shadow calls active, so each call replaces the earlier set.
     */
    private static void transports(int... types) {
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        for (int type : types) {
            shadowOf(nc).addTransportType(type);
        }
        shadowOf(cm()).setNetworkCapabilities(cm().getActiveNetwork(), nc);
    }

    /**
     * NetworkInfo.getTypeName() returns the private mTypeName field, which
     * ShadowNetworkInfo.newInstance cannot set, so it is written by reflection, for example
     * "MOBILE" next to subtype NETWORK_TYPE_LTE.
     */
    private static void activeInfo(int type, int subtype, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(cm()).setActiveNetworkInfo(info);
    }

    private static List<String> notified() {
        return script().stream().filter(c -> c.startsWith("doNotifyChangeNetworkState")).collect(Collectors.toList());
    }

    @Test
    public void wifiBroadcastNotifiesTheScriptAndSetsTheCurrentState() {
        AppActivity activity = start();
        transports(NetworkCapabilities.TRANSPORT_WIFI);
        activity.sendBroadcast(new Intent(CHANGE));
        idle();

        // The first JSON is the new network. The second is NO_CONNECTION, because nothing had been
        // reported before this broadcast.
        assertScript("doNotifyChangeNetworkState {\"NETWORK_NAME\":\"WIFI\"} {\"NETWORK_NAME\":\"NO_CONNECTION\"}");
        assertEquals("{\"NETWORK_NAME\":\"WIFI\"}", activity.getCurrentNetworkState());
    }

    @Test
    public void deprecatedReceiverNotifiesWifi() {
        NetworkStateReceiverDeprecated receiver = new NetworkStateReceiverDeprecated();
        receiver.subscribe(new NetworkStateSubscriber());
        activeInfo(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        receiver.onReceive(app(), new Intent(CHANGE));

        assertScript("doNotifyChangeNetworkState {\"NETWORK_NAME\":\"WIFI\"} {\"NETWORK_NAME\":\"NO_CONNECTION\"}");
    }

    @Test
    public void receiversNotifyOnlyRealChangesAndNameTheMobileNetwork() {
        AppActivity activity = start();
        // With both WIFI and CELLULAR set, the expected name further down is CELLULAR.
        transports(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("no extras, ignored", 0, notified().size());
        // Two identical changes give one notification, because a repeat of the current network is
        // not a change.
        activity.sendBroadcast(new Intent(CHANGE));
        activity.sendBroadcast(new Intent(CHANGE));
        idle();
        assertEquals(1, notified().size());
        assertEquals("{\"NETWORK_NAME\":\"CELLULAR\"}", activity.getCurrentNetworkState());

        NetworkStateReceiverDeprecated receiver = new NetworkStateReceiverDeprecated();
        receiver.subscribe(new NetworkStateSubscriber());
        // The LTE type in the telephony shadow is what should turn the mobile name into "4G".
        shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        activeInfo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE");
        // The deprecated receiver also drops a broadcast that has no extras.
        receiver.onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, notified().size());
        receiver.onReceive(app(), new Intent(CHANGE));
        receiver.onReceive(app(), new Intent(CHANGE));
        assertEquals(2, notified().size());
        // get(1) is the deprecated receiver's call. Its second JSON is NO_CONNECTION because its
        // subscriber is new, even though the activity already reported CELLULAR.
        assertEquals("doNotifyChangeNetworkState {\"NETWORK_NAME\":\"4G\"} {\"NETWORK_NAME\":\"NO_CONNECTION\"}", notified().get(1));
    }
}
