/*
 * Tests the static Facebook bridge under Robolectric. Most tests start the activity, initialise
 * the SDK through it, call a Facebook method whose callback appends text to calls, then answer the
 * screen that method opened with answer and compare the recorded lines in order. Facebook keeps
 * static state, so clearFacebook resets the current access token and the callbackManager field
 * after each test. fromJsonTypesValuesByTheirRules calls Facebook.fromJson directly without
 * starting anything.
 */
package com.dratatro.lts.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppTestSupport;
import org.cocos2dx.jni.callback.Callback_Int_String;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class FacebookTest extends AppTestSupport {

    /**
     * Callback results as "ok text" or "code text", in arrival order; JUnit makes a new instance
     * per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private AppActivity activity;

    @After
    public void clearFacebook() {
        AccessToken.setCurrentAccessToken(null);
        ReflectionHelpers.setStaticField(Facebook.class, "callbackManager", null);
    }

    private void startWithFacebook() {
        activity = start();
        activity.initFBSDK("APP", "TOKEN");
    }

    /** Answers the screen started last; returns its request. */
    private Intent answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult takes the earliest started screen not yet answered, so
        // each call answers one screen, in start order, then runs idle() before returning.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Reads pairs as key then value; an odd count throws on the last key, and a repeated key
        // keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void initSetsUpTheSdkWithAppIdAndToken() {
        activity = start();
        // A result delivered before initFBSDK must not throw, since an exception here fails the
        // test.
        Facebook.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, null);

        activity.initFBSDK("APP", "TOKEN");

        assertEquals("APP", FacebookSdk.getApplicationId());
        assertEquals("TOKEN", FacebookSdk.getClientToken());
        assertEquals(FacebookSdk.getSdkVersion(), Facebook.getSdkVersion());
    }

    @Test
    public void loginReportsEachOutcomeAndKeepsTheToken() {
        startWithFacebook();

        Facebook.loginWithReadPermissions(new String[]{"email"}, (ok, text) -> calls.add(ok + " " + text));
        // An OK answer without a token counts as a failed login: the first recorded line is the
        // "no access token" message and the user stays logged out.
        Intent login = answer(Activity.RESULT_OK, new Intent());
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        assertEquals(Arrays.asList("email"), login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertFalse(Facebook.isLoggedIn());

        Facebook.loginWithReadPermissions(new String[]{"email"}, (ok, text) -> calls.add(ok + " " + text));
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "t1")
                .putExtra(LoginManager.EXTRA_USER_ID, "u1")
                .putExtra(LoginManager.EXTRA_PERMISSIONS, new String[]{"email", "public_profile"}));
        assertTrue(Facebook.isLoggedIn());
        assertEquals("u1", Facebook.getUserID());
        assertEquals("t1", Facebook.getAccessToken());
        assertArrayEquals(new String[]{"email", "public_profile"}, Facebook.getPermissionList());
        assertFalse(Facebook.isDataAccessExpired());

        Facebook.loginWithPublishPermissions(new String[]{"publish_actions"}, (ok, text) -> calls.add(ok + " " + text));
        // Cancel is recorded as "false cancel"; reauthorizing then replaces the token with t2 and
        // reports success.
        answer(Activity.RESULT_CANCELED, null);
        Facebook.reauthorizeDataAccess((ok, text) -> calls.add(ok + " " + text));
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "t2"));
        assertEquals("t2", Facebook.getAccessToken());

        Facebook.logout();
        assertFalse(Facebook.isLoggedIn());
        assertEquals("", Facebook.getUserID());
        // A result after logout must add nothing, which the four-entry list below checks.
        Facebook.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("false Login result has no access token", "true success", "false cancel",
                "true success"), calls);
    }

    @Test
    public void graphCallAnswersWithTheBodyOrTheErrorJson() throws Exception {
        startWithFacebook();

        // Without a token the call fails with an error JSON carrying code "190"; with one, the
        // answer echoes path, method and parsed params. Slashes appear as \/ because JSONObject
        // escapes them.
        Facebook.api("/me", "GET", "{}", (ok, text) -> calls.add(ok + " " + text));
        idle();
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "u1", null, null));
        Facebook.api("/me/scores", "POST", "{\"score\":5}", (ok, text) -> calls.add(ok + " " + text));
        idle();
        assertEquals(Arrays.asList(
                "false {\"error\":\"An active access token is required to request \\/me\",\"code\":\"190\"}",
                "true {\"path\":\"\\/me\\/scores\",\"method\":\"POST\",\"params\":{\"score\":5}}"), calls);

        Facebook.api("/me", "GET", "[1]", (ok, text) -> calls.add(ok + " " + text));
        // Params that are a JSON array rather than an object fail at once: the third line is there
        // without any idle().
        assertEquals(3, calls.size());
        assertTrue(calls.get(2).startsWith("false "));
        // substring(6) drops the "false " prefix so the rest parses as the error JSON.
        assertEquals("malformed params JSON", new JSONObject(calls.get(2).substring(6)).getString("error"));
    }

    @Test
    public void shareReportsSuccessCancelAndError() {
        startWithFacebook();

        Map<String, String> link = params("type", "link", "link", "https://game.example/x");
        // Outcomes map to success with the post id as JSON, to "cancel", or to error with its
        // message.
        Facebook.dialog(link, s -> calls.add("success " + s), e -> calls.add("error " + e), () -> calls.add("cancel"));
        Intent share = answer(Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        assertEquals("https://game.example/x", share.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        Facebook.dialog(link, s -> calls.add("success " + s), e -> calls.add("error " + e), () -> calls.add("cancel"));
        answer(Activity.RESULT_CANCELED, null);
        // Type "video" builds no content, so the error arrives without a screen to answer.
        Facebook.dialog(params("type", "video"), s -> calls.add("success " + s), e -> calls.add("error " + e),
                () -> calls.add("cancel"));

        assertEquals(Arrays.asList("success {\"postId\":\"p1\"}", "cancel", "error Share content must not be null"), calls);
    }

    @Test
    public void canPresentWithFBAppNeedsTheFacebookAppAndAKnownType() {
        startWithFacebook();
        Map<String, String> link = params("type", "1", "link", "https://game.example/x");
        // Without the Facebook app installed the answer is false even for a link.
        assertFalse(Facebook.canPresentWithFBApp(link));

        PackageInfo katana = new PackageInfo();
        katana.packageName = ShareDialog.FACEBOOK_APP_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(katana);

        assertTrue(Facebook.canPresentWithFBApp(link));
        // Type "0" is refused even with the app installed.
        assertFalse(Facebook.canPresentWithFBApp(params("type", "0")));
    }

    private void sendAppRequest(String to, String filter, String actionType, String objectId) {
        Callback_Int_String callback = (code, text) -> calls.add(code + " " + text);
        // sendAppRequest is called by reflection with a fixed title and message; each callback
        // records the int code and text.
        ReflectionHelpers.callStaticMethod(Facebook.class, "sendAppRequest",
                ClassParameter.from(String.class, to), ClassParameter.from(String.class, "Help"),
                ClassParameter.from(String.class, filter), ClassParameter.from(String.class, "Send a life"),
                ClassParameter.from(String.class, actionType), ClassParameter.from(String.class, objectId),
                ClassParameter.from(Callback_Int_String.class, callback));
    }

    @Test
    public void appRequestReportsRequestAndRecipientsOrCancel() {
        startWithFacebook();

        sendAppRequest("11,22", "app_users", "send", "o1");
        Intent sent = answer(Activity.RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "r1")
                .putExtra(GameRequestDialog.EXTRA_RECIPIENTS, new String[]{"11", "22"}));
        assertEquals("11,22", sent.getStringExtra(GameRequestDialog.EXTRA_TO));
        // With recipients given, the filter is left out; the action type is sent upper-cased.
        assertFalse("recipients win over the filter", sent.hasExtra(GameRequestDialog.EXTRA_FILTERS));
        assertEquals("SEND", sent.getStringExtra(GameRequestDialog.EXTRA_ACTION_TYPE));
        assertEquals("o1", sent.getStringExtra(GameRequestDialog.EXTRA_OBJECT_ID));

        sendAppRequest("", "app_users", "gift", "");
        Intent cancelled = answer(Activity.RESULT_CANCELED, null);
        // With no recipients the filter is sent, upper-cased, and the empty action type and object
        // id are left out.
        assertEquals("APP_USERS", cancelled.getStringExtra(GameRequestDialog.EXTRA_FILTERS));
        assertFalse(cancelled.hasExtra(GameRequestDialog.EXTRA_ACTION_TYPE));
        assertFalse(cancelled.hasExtra(GameRequestDialog.EXTRA_OBJECT_ID));

        // Success gives code 0 with the request id and the recipients as numbers; a cancel gives
        // code 1 and empty text.
        assertEquals(Arrays.asList("0 {\"request\":\"r1\", \"to\":[11,22]}", "1 "), calls);
    }

    @Test
    public void logEventMapsTheNameAndSendsParamsAsStrings() {
        startWithFacebook();

        Facebook.logEvent("#D1_RETENTION", 2.5, "{\"level\":3}");
        // Truncated params JSON still logs the event, with empty params.
        Facebook.logEvent("level_up", 1, "{\"level\":");

        // "#D1_RETENTION" is logged as fb_mobile_content_view, and the value 1 prints as 1.0.
        assertEquals(Arrays.asList("logEvent name=fb_mobile_content_view valueToSum=2.5 params={level=3}",
                "logEvent name=level_up valueToSum=1.0 params={}"), logs("AppEventsLogger"));
    }

    @Test
    public void fromJsonTypesValuesByTheirRules() throws Exception {
        // Arrays take the type of their first element: [1,2.5] becomes ints {1,2}, [1.5,2] doubles
        // {1.5,2.0}, and ["a",1] strings {"a","1"}.
        Bundle bundle = Facebook.fromJson(new JSONObject("{\"s\":[\"a\",1],\"i\":[1,2.5],\"b\":[true,false],"
                + "\"d\":[1.5,2],\"e\":[],\"o\":{\"n\":7},\"int\":3,\"bool\":true,\"str\":\"x\",\"dbl\":2.5,\"nul\":null}"));

        assertArrayEquals(new String[]{"a", "1"}, bundle.getStringArray("s"));
        assertArrayEquals(new int[]{1, 2}, bundle.getIntArray("i"));
        assertTrue(Arrays.equals(new boolean[]{true, false}, bundle.getBooleanArray("b")));
        assertArrayEquals(new double[]{1.5, 2.0}, bundle.getDoubleArray("d"), 0);
        // An empty array becomes an empty string array.
        assertArrayEquals(new String[0], bundle.getStringArray("e"));
        assertEquals(7, bundle.getBundle("o").getInt("n"));
        assertEquals(3, bundle.getInt("int"));
        assertTrue(bundle.getBoolean("bool"));
        assertEquals("x", bundle.getString("str"));
        assertEquals(2.5, bundle.getDouble("dbl"), 0);
        // A null value adds no key, so eleven JSON keys give ten bundle entries.
        assertFalse(bundle.containsKey("nul"));
        assertEquals(10, bundle.size());
    }
}
