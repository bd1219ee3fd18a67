/*
 * Tests what launching AppActivity sets up and how it reacts to later intents. Covered are the
 * notification channel, the prefs keys, the orientation, the receivers and the view layout. Also
 * tested are a configuration change, push-open intents, deep links and the install referrer. Most
 * checks read the script-layer calls or tagged log lines that the shared support class collects.
 * The pending push track lives in a static field, so a second activity instance writes to the same
 * value the first one reads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.norvafen.empire88slots.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class LaunchTest extends AppTestSupport {

    /**
     * A notification is posted before start so that the zero count afterwards shows that launch
     * clears old notifications.
     */
    @Test
    public void launchSetsUpTheAppAndShowsTheGameView() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        notificationManager.notify(7, new Notification.Builder(app, LTSFirebaseMessagingService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default).build());

        AppActivity activity = start();

        assertNotNull(notificationManager.getNotificationChannel(LTSFirebaseMessagingService.CHANNEL_ID));
        assertEquals("old notifications cleared", 0, shadowOf(notificationManager).size());
        assertEquals("prod", activity.envType);
        assertEquals(AppActivity.GCM_STATUS_ENABLED, Cocos2dxHelper.getStringForKey(AppActivity.GCM_STATUS_KEY, null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Billing readiness is seen only through the "ready: true" line in the
        // TransactionRetrieveHelper log.
        assertTrue(logs("TransactionRetrieveHelper").contains("ready: true"));
        assertTrue(script().stream().anyMatch(call -> call.startsWith("setAppSetId ")));
        assertScript("dispatchCustomEvent NATIVE.ASID_RETRIEVED");
        assertScript("dispatchCustomStringEvent NATIVE.REWARD.VIDEO {\"status\":\"SUCCESS\",\"event\":\"INIT\"}");
        assertScript("dispatchViewRectChanged");
        // A plain ACTION_MAIN launch carries no link, so no call may mention DEEPLINK.
        assertFalse("no link, no deep link event", script().stream().anyMatch(call -> call.contains("DEEPLINK")));

        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .contains(activity.networkStateReceiver));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(AppActivity.SENT_TOKEN_TO_SERVER))
                .contains(activity.pushTokenReceiver));

        // The content frame holds one layout whose first child is the GL surface and whose second
        // is a splash view drawn over it with a background.
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) frame.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof LTSGLSurfaceView);
        assertNotNull("splash over the game view", layout.getChildAt(1).getBackground());
    }

    /**
     * The orientation is flipped and the width and height are swapped to mimic turning the device.
     * The same, undestroyed instance afterwards shows the activity was not recreated for the turn.
     */
    @Test
    public void turningTheGameKeepsTheSameActivityAndProcess() throws Exception {
        AppActivity activity = start();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = activity.getResources().getConfiguration().screenHeightDp;
        turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;

        controller.configurationChange(turned);

        assertSame(activity, controller.get());
        assertFalse(activity.isDestroyed());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
    }

    /**
     * Only an intent that carries "google.message_id" counts as a push open. Its otrack comes back
     * as {"otrack":"..."} on the first read and as null on the next read.
     */
    @Test
    public void pushOpenSetsTheUrlAndKeepsTheTrackForOneRead() {
        AppActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "m1")
                .putExtra("action", "slots://lobby").putExtra("otrack", "t1"));

        assertScript("setOpenUrl slots://lobby");
        assertScript("dispatchCustomEvent NATIVE.STARTUP_URL.CHANGED");
        assertEquals("{\"otrack\":\"t1\"}", activity.getPendingPushTrack());
        assertNull(activity.getPendingPushTrack());

        // This intent has an otrack but no message id, so it sets no track.
        controller.newIntent(new Intent().putExtra("action", "slots://shop").putExtra("otrack", "t2"));
        assertNull("no message id: not a push open", activity.getPendingPushTrack());
        controller.newIntent(new Intent().putExtra("google.message_id", "m2").putExtra("otrack", "t2"));
        assertEquals("{\"otrack\":\"t2\"}", activity.getPendingPushTrack());

        // A second instance that is not the task root sets up no helper, but it still stores its
        // track t3, which the first activity then reads.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class,
                new Intent().putExtra("google.message_id", "m3").putExtra("otrack", "t3"));
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertNull("a second instance sets nothing up", second.get().mHelper);
        assertEquals("{\"otrack\":\"t3\"}", activity.getPendingPushTrack());
    }

    @Test
    public void deepLinkFromTheLaunchIntentReachesTheScript() {
        start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://game.example/open?link=https%3A%2F%2Fgame.example%2Fpromo%3Fid%3D5")));

        assertScript("setDeepLinkData https://game.example/promo?id=5");
        assertScript("dispatchCustomStringEvent NATIVE.DEEPLINK.RECEIVED https://game.example/promo?id=5");
    }

    @Test
    public void installReferrerIsMergedIntoTheOpenUrl() {
        AppActivity activity = start();
        assertEquals("unsupported referrer stored as empty", "",
                Cocos2dxHelper.getStringForKey(AppActivity.INSTALL_REFERRER_PARAMS, null));

        activity.setOpenUrl("slots://lobby");
        activity.receivedReferrer("utm_source=ads&utm_campaign=spring");

        assertEquals("slots://lobby?utm_source=ads&utm_campaign=spring", ReflectionHelpers.getField(activity, "openAppUrl"));
        assertScript("dispatchCustomEvent NATIVE.STARTUP_URL.CHANGED");
    }

    /**
     * A value already in the Cocos2dxPrefsFile prefs makes launch log "already filled" and keep
     * "utm_source=old" unchanged.
     */
    @Test
    public void aStoredReferrerIsNotLookedUpAgain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .edit().putString(AppActivity.INSTALL_REFERRER_PARAMS, "utm_source=old").commit();

        start();

        assertTrue(logs("AppActivity").contains("Install referrer is already filled."));
        assertEquals("utm_source=old", Cocos2dxHelper.getStringForKey(AppActivity.INSTALL_REFERRER_PARAMS, null));
    }
}
