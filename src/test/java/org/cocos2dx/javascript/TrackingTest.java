/*
 * Checks that AppActivity's analytics and crash-reporting calls reach the Firebase and Singular
 * SDKs, read back from Android log entries under each SDK's tag. It covers how event parameters
 * are converted, what a crash report carries, and how the environment prefixes the user id.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TrackingTest extends AppTestSupport {

    @Test
    public void analyticsEventsReachFirebaseAndSingular() {
        AppActivity activity = start();

        // Parameter JSON is flattened into the event, for example level=3 mode=fast. Text that is
        // not JSON still logs the event, just without parameters.
        activity.trackFirebaseEvent("level_up", "{\"level\":3,\"mode\":\"fast\"}");
        activity.trackFirebaseEvent("opened", "not json");
        // For Singular the revenue is added as a string "value" next to the given keys. An empty
        // revenue together with broken JSON leaves {}.
        activity.trackSingularEvent("buy", "4.99", "{\"sku\":\"gold\"}");
        activity.trackSingularEvent("spin", "", "{broken");

        assertTrue(logs("FirebaseAnalytics").contains("logEvent level_up level=3 mode=fast"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent opened"));
        assertTrue(logs("Singular").contains("eventJSON buy {\"sku\":\"gold\",\"value\":\"4.99\"}"));
        assertTrue(logs("Singular").contains("eventJSON spin {}"));
    }

    @Test
    public void crashReportsCarryTheUserIdLogLinesAndKeys() throws InterruptedException {
        AppActivity activity = start();

        activity.setUserName("alice");
        activity.reportJSError("boom", "game.js", 12);
        activity.reportNonFatalError("oops", "at spin (reels.js:40)\nat main (game.js:3)");
        activity.sendFirebaseLog("spin started");
        activity.setFirebaseCustomKeys("table", "gold");
        // The log line may arrive from another thread after the call returns, so the loop waits up
        // to 250 × 20 ms = 5 s before asserting.
        for (int i = 0; i < 250 && !logs("FirebaseCrashlytics").contains("log spin started"); i++) {
            Thread.sleep(20);
        }

        List<String> crashlytics = logs("FirebaseCrashlytics");
        assertTrue(crashlytics.contains("setUserId alice"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserId alice"));
        assertTrue(crashlytics.contains("log spin started"));
        assertTrue(crashlytics.contains("setCustomKey table gold"));
        // The test takes the second entry under the tag as the JS error, whose first frame carries
        // the given file and line. It takes the third entry as the non-fatal report, whose two
        // "at" lines become two frames.
        Throwable jsError = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(1).throwable;
        assertEquals("boom", jsError.getMessage());
        assertEquals("game.js", jsError.getStackTrace()[0].getFileName());
        assertEquals(12, jsError.getStackTrace()[0].getLineNumber());
        Throwable nonFatal = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(2).throwable;
        assertEquals(2, nonFatal.getStackTrace().length);
    }

    @Test
    public void userIdIsPrefixedOutsideProduction() {
        AppActivity activity = start();

        // Setting the environment the app already has should log no "Environment updated" line.
        activity.environmentUpdated("production", "prod");
        assertFalse("same environment: no change", logs("AppActivity").stream().anyMatch(l -> l.startsWith("Environment updated")));
        // The first argument becomes the prefix even when the second is production, giving
        // stage#bob and prodlike#carol.
        activity.environmentUpdated("stage", "dev");
        activity.setUserName("bob");
        activity.environmentUpdated("prodlike", "production");
        activity.setUserName("carol");

        assertTrue(logs("FirebaseCrashlytics").contains("setUserId stage#bob"));
        assertTrue(logs("FirebaseCrashlytics").contains("setUserId prodlike#carol"));
    }
}
