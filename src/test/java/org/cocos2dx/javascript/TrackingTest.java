package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TrackingTest extends AppTestSupport {

    @Test
    public void analyticsEventsReachFirebaseAndSingular() {
        AppActivity activity = start();

        activity.trackFirebaseEvent("level_up", "{\"level\":3,\"mode\":\"fast\"}");
        activity.trackFirebaseEvent("opened", "not json");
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
        Thread.sleep(200);

        List<String> crashlytics = logs("FirebaseCrashlytics");
        assertTrue(crashlytics.contains("setUserId alice"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserId alice"));
        assertTrue(crashlytics.contains("log spin started"));
        assertTrue(crashlytics.contains("setCustomKey table gold"));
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

        activity.environmentUpdated("production", "prod");
        assertFalse("same environment: no change", logs("AppActivity").stream().anyMatch(l -> l.startsWith("Environment updated")));
        activity.environmentUpdated("stage", "dev");
        activity.setUserName("bob");
        activity.environmentUpdated("prodlike", "production");
        activity.setUserName("carol");

        assertTrue(logs("FirebaseCrashlytics").contains("setUserId stage#bob"));
        assertTrue(logs("FirebaseCrashlytics").contains("setUserId prodlike#carol"));
    }

    @Test
    public void pushTokenOffsetIsSignedHoursAndMinutes() throws Exception {
        TimeZone original = TimeZone.getDefault();
        try {
            AppActivity activity = start();
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
            activity.getPushToken();
            idle();
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            activity.getPushToken();
            idle();
        } finally {
            TimeZone.setDefault(original);
        }

        List<String> calls = script();
        String prefix = "dispatchCustomStringEvent NATIVE.TRINITY.PUSH_TOKEN ";
        List<String> tokens = calls.stream().filter(c -> c.startsWith(prefix)).toList();
        assertEquals("-03:30", new JSONObject(tokens.get(0).substring(prefix.length())).getString("timezone_offset"));
        assertEquals("+05:00", new JSONObject(tokens.get(1).substring(prefix.length())).getString("timezone_offset"));
    }
}
