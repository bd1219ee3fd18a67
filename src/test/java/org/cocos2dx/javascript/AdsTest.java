/*
 * Tests rewarded and interstitial ads by calling AppActivity's load and show methods and
 * comparing, in order, the JSON events the app dispatches to the script layer on a channel. Each
 * test calls idle() after a step so that callbacks the ad SDK posts to the main looper have
 * arrived before the events are read. The third test reaches into the adapter by reflection and
 * fires the paid and failed-show callbacks itself. It also counts the "load: adUnitId=" log lines
 * to tell real loads from cached ones.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends AppTestSupport {

    /**
     * Keeps only this channel's dispatches and strips the prefix, so "dispatchCustomStringEvent
     * NATIVE.REWARD.VIDEO {...}" becomes "{...}". The INIT event that launch sends is dropped so
     * that each list starts with the test's own events.
     */
    private static List<String> events(String channel) {
        String prefix = "dispatchCustomStringEvent " + channel + " ";
        return script().stream().filter(c -> c.startsWith(prefix) && !c.contains("\"INIT\""))
                .map(c -> c.substring(prefix.length())).collect(Collectors.toList());
    }

    /**
     * A full rewarded cycle gives five events in this order. PAID comes between STARTED and
     * COMPLETED with value 0 and precision UNKNOWN, and CLOSED carries status REWARDED.
     */
    @Test
    public void rewardedVideoLoadsShowsPaysRewardsAndCloses() {
        AppActivity activity = start();
        activity.loadRewardVideo("u1");
        idle();
        activity.showRewardVideo("u1", "{}");
        idle();

        assertEquals(Arrays.asList(
                "{\"adUnitID\":\"u1\",\"status\":\"SUCCESS\",\"network\":\"ADMOB\",\"event\":\"LOADED\"}",
                "{\"adUnitID\":\"u1\",\"status\":\"SUCCESS\",\"event\":\"STARTED\"}",
                "{\"adUnitID\":\"u1\",\"network\":\"ADMOB\",\"event\":\"PAID\",\"paidValue\":0,\"precisionType\":\"UNKNOWN\"}",
                "{\"adUnitID\":\"u1\",\"status\":\"SUCCESS\",\"event\":\"COMPLETED\"}",
                "{\"adUnitID\":\"u1\",\"status\":\"REWARDED\",\"event\":\"CLOSED\"}"),
                events("NATIVE.REWARD.VIDEO"));
    }

    /**
     * The second show after the close reports NOT_LOADED, so a closed interstitial is not shown
     * again. Interstitial events go to their own channel, and their LOADED event has no network
     * field, unlike the rewarded one.
     */
    @Test
    public void interstitialLoadsShowsClosesAndIsThenGone() {
        AppActivity activity = start();
        activity.loadInterstitial("i1");
        idle();
        activity.showInterstitial("i1", "{}");
        idle();
        activity.showInterstitial("i1", "{}");
        idle();

        assertEquals(Arrays.asList(
                "{\"adUnitID\":\"i1\",\"status\":\"SUCCESS\",\"event\":\"LOADED\"}",
                "{\"adUnitID\":\"i1\",\"status\":\"SUCCESS\",\"event\":\"STARTED\"}",
                "{\"adUnitID\":\"i1\",\"status\":\"CLOSED\",\"event\":\"CLOSED\"}",
                "{\"adUnitID\":\"i1\",\"status\":\"NOT_LOADED\",\"event\":\"STARTED\"}"),
                events("NATIVE.REWARD.INTERSTITIAL"));
        assertEquals(0, events("NATIVE.REWARD.VIDEO").size());
    }

    /**
     * Events accumulate across the steps, so their indices matter: 0 is the failed load, 1 the
     * unloaded show, 2 and 3 the two u1 loads, and 4 to 7 the paid events.
     */
    @Test
    public void adEventsReportErrorsUnloadedShowsPaidValuesAndCachedLoads() throws Exception {
        AppActivity activity = start();
        // An empty unit id makes the load fail. The FAILED event then has no adUnitID, and its msg
        // field is itself a JSON string with its own Code.
        activity.loadRewardVideo("");
        idle();
        activity.showRewardVideo("u2", "{}");
        activity.loadRewardVideo("u1");
        idle();
        // Loading u1 a second time still dispatches LOADED, but only one load log line appears, so
        // the second answer comes from the cached ad.
        activity.loadRewardVideo("u1");
        idle();

        List<String> events = events("NATIVE.REWARD.VIDEO");
        JSONObject failed = new JSONObject(events.get(0));
        assertFalse(failed.has("adUnitID"));
        assertEquals("FAILED", failed.getString("status"));
        assertEquals(1, failed.getInt("code"));
        assertEquals("android", failed.getString("platform"));
        assertEquals(1, new JSONObject(failed.getString("msg")).getInt("Code"));
        assertEquals("{\"adUnitID\":\"u2\",\"status\":\"NOT_LOADED\",\"event\":\"STARTED\"}", events.get(1));
        String loaded = "{\"adUnitID\":\"u1\",\"status\":\"SUCCESS\",\"network\":\"ADMOB\",\"event\":\"LOADED\"}";
        assertEquals(Arrays.asList(loaded, loaded), events.subList(2, 4));
        assertEquals(1, logs("RewardedAd").stream().filter("load: adUnitId=u1"::equals).count());

        // mRewardedAdMap maps a unit id to the loaded ad object, whose listener fields the
        // following steps invoke directly.
        Map<String, Object> ads = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "adMobAdapter"), "mRewardedAdMap");
        OnPaidEventListener paid = ReflectionHelpers.getField(ads.get("u1"), "onPaidEventListener");
        // The paid values are in micros and map as follows: 1500000 becomes 1.5, the negative -5
        // becomes 0, 250 becomes 2.5E-4 (250 / 1000000), and the unlisted precision code 9 is
        // reported as UNKNOWN.
        paid.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", 1500000));
        paid.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", -5));
        paid.onPaidEvent(new AdValue(AdValue.PrecisionType.PUBLISHER_PROVIDED, "USD", 250));
        paid.onPaidEvent(new AdValue(9, "USD", 0));
        events = events("NATIVE.REWARD.VIDEO");
        String[] expected = {"1.5 PRECISE", "0 ESTIMATED", "2.5E-4 PUBLISHER_PROVIDED", "0 UNKNOWN"};
        for (int i = 0; i < expected.length; i++) {
            JSONObject e = new JSONObject(events.get(4 + i));
            assertEquals("PAID", e.getString("event"));
            // get() returns the parsed number object, so the string form shows whether the value
            // was sent as 0 or as a fraction.
            assertEquals(expected[i], e.get("paidValue") + " " + e.getString("precisionType"));
        }

        // After a failed show, the next load for u1 makes a second real load, which raises the log
        // count from 1 to 2.
        FullScreenContentCallback shown = ReflectionHelpers.getField(ads.get("u1"), "fullScreenContentCallback");
        shown.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has expired."));
        activity.loadRewardVideo("u1");
        idle();
        assertEquals("a failed show is not reused", 2, logs("RewardedAd").stream().filter("load: adUnitId=u1"::equals).count());
    }
}
