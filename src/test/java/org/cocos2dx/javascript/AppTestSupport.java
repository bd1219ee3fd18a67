package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.localNotification.NotificationScheduler;
import org.cocos2dx.javascript.network.NetworkStateReceiver;
import org.cocos2dx.javascript.network.deprecated.NetworkStateReceiverDeprecated;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would and reads what it sends to the script layer from the log that
 * the engine stand-in writes. Static state of one test's process is cleared after it, so the next
 * test starts as a new process would, LtsApplication making the channel again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @After
    public void clearProcessState() {
        ReflectionHelpers.setStaticField(Cocos2dxActivity.class, "sContext", null);
        ReflectionHelpers.setStaticField(Cocos2dxHelper.class, "sActivity", null);
        ReflectionHelpers.setStaticField(Cocos2dxHelper.class, "sApplicationContext", null);
        ReflectionHelpers.setStaticField(LTSFirebaseMessagingService.class, "channel", null);
        ReflectionHelpers.setStaticField(AppActivity.class, "pendingPushTrack", null);
        AppActivity.showRequestedPermissionPrompt = false;
        NotificationScheduler.resetLocalNotificationData();
        for (Class<?> receiver : new Class<?>[]{NetworkStateReceiver.class, NetworkStateReceiverDeprecated.class}) {
            ReflectionHelpers.setStaticField(receiver, "subscriberList", new ArrayList<>());
            Class<?> state = ReflectionHelpers.getStaticField(receiver, "currentNetworkState").getClass();
            ReflectionHelpers.setStaticField(receiver, "currentNetworkState", ReflectionHelpers.callConstructor(state));
            ReflectionHelpers.setStaticField(receiver, "oldNetworkState", ReflectionHelpers.callConstructor(state));
        }
        BillingClient.reset();
        AgeSignalsManagerFactory.setResult(null);
    }

    protected ActivityController<AppActivity> controller;

    protected AppActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected AppActivity start(Intent intent) {
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper, giving work posted from other threads a moment to arrive. */
    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls the app made to the script layer, each as "method arg1 arg2". */
    protected static List<String> script() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.INFO && (item.tag.equals("Cocos2dxActivity") || item.tag.equals("Cocos2dxHelper"))) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    /** Waits up to about five seconds for work that other threads hand to the main looper. */
    protected static void assertScript(String expected) {
        for (int i = 0; i < 50 && !script().contains(expected); i++) {
            idle();
        }
        assertTrue("no script call " + expected + " in " + script(), script().contains(expected));
    }

    /** The log lines of one tag, for the services' stand-ins. */
    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
