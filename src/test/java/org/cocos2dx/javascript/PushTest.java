/*
 * Exercises Firebase messaging in the app: the push token reaching the script, data messages
 * turned into notifications, and the POST_NOTIFICATIONS flow driven by AppActivity. push() hands a
 * data-only RemoteMessage to a freshly set up LTSFirebaseMessagingService. inBackground() decides
 * whether the app counts as running in the foreground. posted() takes the single resulting
 * notification and empties the manager, so a test can push again and check the next result alone.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.norvafen.empire88slots.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.javascript.localNotification.NotificationScheduler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PushTest extends AppTestSupport {

    private static final String SETTINGS = "dispatchCustomStringEvent NATIVE.PUSH_PERMISSIONS.ENABLE settings";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * Arguments alternate key and value, so an odd count overruns the array on the last key. Every
     * message gets id m1, which the tap intent is expected to carry as google.message_id.
     */
    private void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("to").setMessageId("m1");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.setupService(LTSFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    /**
     * The activity manager then lists one process named after the package. IMPORTANCE_CACHED
     * stands for background and IMPORTANCE_FOREGROUND for foreground.
     */
    private void inBackground(boolean background) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = background ? RunningAppProcessInfo.IMPORTANCE_CACHED : RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Fails unless exactly one notification was posted, then clears the manager before returning
     * it.
     */
    private Notification posted() {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        manager.cancelAll();
        return all.get(0);
    }

    @Test
    public void pushTokenAndItsRefreshReachTheScript() {
        // A half-hour zone shows the offset format: GMT-09:30 should come back as timezone_id
        // GMT-09:30 and timezone_offset -09:30. idle() runs inside the try so queued work still
        // sees this zone. The finally block then restores the default for later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-09:30"));
        try {
            // Seeds t1 under the token key of this preferences file, and commit() writes it before
            // the activity starts.
            app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
            AppActivity activity = start();
            activity.getPushToken();
            idle();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertScript("notificationTokenRecieved t1");
        assertScript("dispatchCustomStringEvent NATIVE.TRINITY.PUSH_TOKEN "
                + "{\"token\":\"t1\",\"timezone_id\":\"GMT-09:30\",\"timezone_offset\":\"-09:30\"}");

        Robolectric.setupService(LTSFirebaseMessagingService.class).onNewToken("t2");
        idle();
        assertScript("notificationTokenRecieved t2");
        assertScript("dispatchCustomStringEvent NATIVE.TOKEN.REFRESHED UPDATED");
    }

    @Test
    public void backgroundPushIsShownAndOpensTheAppWhileForegroundPushIsNot() {
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work lands in requests instead of running, so the impression request that
        // otrack triggers can be counted without a network call.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        inBackground(true);
        // The icon name should resolve to a drawable id and "#FF0000" to Color.RED. action and
        // otrack should be copied onto the tap intent.
        push("title", "Hi", "body", "Spin now", "icon", "ic_onesignal_large_icon_default", "color", "#FF0000",
                "action", "slots://lobby", "otrack", "t1");

        Notification notification = posted();
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Spin now", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_onesignal_large_icon_default, notification.getSmallIcon().getResId());
        assertEquals(Color.RED, notification.color);
        assertEquals(LTSFirebaseMessagingService.CHANNEL_ID, notification.getChannelId());
        // getSavedIntent recovers the intent wrapped in the content PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m1", tap.getStringExtra("google.message_id"));
        assertEquals("slots://lobby", tap.getStringExtra("action"));
        assertEquals("t1", tap.getStringExtra("otrack"));
        assertEquals("impression request queued", 1, requests.size());

        // In the foreground nothing is posted and no request is queued, even though this message
        // has its own otrack.
        inBackground(false);
        push("title", "Hi", "otrack", "t2");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, requests.size());
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void pushDisplayRules() {
        inBackground(true);
        // Each setting here tests a fallback. big_style_notification false should give the default
        // style with no template. A missing title should fall back to the app name, and an unknown
        // icon to ic_stat_onesignal_default.
        push("body", "B", "big_style_notification", "false", "icon", "no_such_icon");
        Notification notification = posted();
        assertNull("default style", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_stat_onesignal_default, notification.getSmallIcon().getResId());

        // The app is still in the background, yet with neither title nor body nothing is shown,
        // whatever the action and color.
        push("action", "slots://lobby", "color", "#00FF00");
        assertTrue("no title nor body", shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void pushPermissionIsStoredAndItsResultReported() {
        AppActivity activity = start();
        activity.disablePushMessaging();
        assertEquals(AppActivity.GCM_STATUS_DISABLED, Cocos2dxHelper.getStringForKey(AppActivity.GCM_STATUS_KEY, null));
        assertFalse(activity.getNotificationEnabled());

        // Notifications are allowed by default here, so enabling answers skip. That answer must
        // come before the PUSH_PERMISSIONS.RECEIVED event.
        activity.enablePushMessaging();
        List<String> calls = script();
        int skip = calls.indexOf("dispatchCustomStringEvent NATIVE.PUSH_PERMISSIONS.ENABLE skip");
        assertTrue(skip >= 0 && skip < calls.indexOf("dispatchCustomEvent NATIVE.PUSH_PERMISSIONS.RECEIVED"));
        assertTrue(activity.getNotificationEnabled());

        activity.disablePushMessaging();
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        // The request code is 10099 and the result is -1, which is Android's PERMISSION_DENIED.
        // The shadow also denies the permission, so both sources agree. In the next call, 0 is
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(10099, new String[]{POST_NOTIFICATIONS}, new int[]{-1});
        assertScript("dispatchCustomStringEvent NOTIFICATION.STATE.CHANGED disabled");
        assertFalse(activity.getGcmStatus());

        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(10099, new String[]{POST_NOTIFICATIONS}, new int[]{0});
        assertScript("dispatchCustomStringEvent NATIVE.PERMISSION.STATUS allowed");
        assertScript("dispatchCustomStringEvent NOTIFICATION.STATE.CHANGED enabled");
        assertTrue(activity.getGcmStatus());
    }

    @Test
    public void permissionRequestAsksOnceThenOpensSettings() {
        AppActivity activity = start();
        // With notifications off and no stored NotificationPrefs flag, enabling should request
        // POST_NOTIFICATIONS with code 10099.
        shadowOf(manager).setNotificationsEnabled(false);
        activity.enablePushMessaging();
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals("no stored flag asks", POST_NOTIFICATIONS, first.requestedPermissions[0]);
        assertEquals(10099, first.requestCode);

        // Once the flag says permission was granted, enabling should normally lead to settings. A
        // pending showNotificationPrompt("show") makes the next enable request again instead. That
        // enable resets showRequestedPermissionPrompt and leaves getGcmStatus false until the
        // result arrives.
        app.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isNotificationPermissionGranted", true).commit();
        activity.disablePushMessaging();
        NotificationScheduler.showNotificationPrompt("show");
        activity.enablePushMessaging();
        assertNotSame("pending prompt asks", first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(AppActivity.showRequestedPermissionPrompt);
        assertFalse("status left to the result", activity.getGcmStatus());
        assertFalse(script().contains(SETTINGS));

        // With the prompt used up, enabling requests nothing new. It dispatches the settings event
        // and opens this package's notification settings instead.
        PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        activity.enablePushMessaging();
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
        assertScript(SETTINGS);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
