/*
 * Tests the activity's device-facing calls: orientation requests, clipboard copy, the country code
 * taken from the locale, the age status sent to the script layer, and quitting. Resource
 * qualifiers in @Config set the landscape layout and the French locale for single tests. Script
 * dispatches are awaited through assertScript, because some answers arrive from other threads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.Surface;

import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

public class DeviceTest extends AppTestSupport {

    /**
     * Display rotation 270 is reported as the direction -90 when portrait is requested. The later
     * SENSOR request leaves the requested orientation at portrait and sends no second direction
     * event, so the count stays at 1.
     */
    @Test
    @Config(qualifiers = "land")
    public void orientationRequestReportsTheLastLandscapeDirection() {
        AppActivity activity = start();
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);

        activity.setDeviceOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertScript("dispatchCustomStringEvent LAST_ORIENTATION_DIRECTION -90");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        activity.setDeviceOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        assertEquals("unlisted orientation ignored", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, script().stream().filter(c -> c.contains("LAST_ORIENTATION_DIRECTION")).count());
    }

    @Test
    public void copiedTextIsOnTheClipboard() {
        AppActivity activity = start();

        activity.copyTextToClipboard("GIFT-2024");
        idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The "fr-rFR" qualifier gives a French locale, and the country code is its region, "FR".
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryCodeComesFromTheLocale() {
        assertEquals("FR", start().getPlatformCountryCode());
    }

    /**
     * Before any result is set, the age lookup reports ONERROR. User status 1 maps to SUPERVISED,
     * and an unlisted status such as 9 maps to UNKNOWN.
     */
    @Test
    public void playerAgeStatusOrErrorReachesTheScript() {
        start();

        AppActivity.getPlayerAge();
        idle();
        assertScript("dispatchCustomStringEvent NATIVE.APP.SET.USER.AGE ONERROR");

        AgeSignalsManagerFactory.setResult(AgeSignalsResult.builder().setUserStatus(1).build());
        AppActivity.getPlayerAge();
        idle();
        assertScript("dispatchCustomStringEvent NATIVE.APP.SET.USER.AGE SUPERVISED");

        AgeSignalsManagerFactory.setResult(AgeSignalsResult.builder().setUserStatus(9).build());
        AppActivity.getPlayerAge();
        idle();
        assertScript("dispatchCustomStringEvent NATIVE.APP.SET.USER.AGE UNKNOWN");
    }

    /**
     * terminateApplication finishes the activity. Once the lifecycle runs down to destroy, the
     * connectivity receiver is unregistered and the process is marked killed.
     */
    @Test
    public void quitFinishesUnregistersAndEndsTheProcess() {
        AppActivity activity = start();
        // The receiver is kept before quitting so that it can be looked up among the registered
        // receivers afterwards.
        BroadcastReceiver networkReceiver = activity.networkStateReceiver;

        activity.terminateApplication();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(networkReceiver));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
