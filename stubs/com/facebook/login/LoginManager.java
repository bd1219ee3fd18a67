// Stand-in for the Facebook SDK: starts the sign-in screen for a result and turns that result into the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    /** Action of the Intent that starts the sign-in screen. */
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    /** Request extras: the app id and the requested permissions (an ArrayList of String). */
    public static final String EXTRA_APP_ID = "app_id";
    /** Request and result extra: permissions (an ArrayList of String in the request, a String array in the result). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Result extras. */
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    /** How long data access lasts after a login or reauthorization. */
    private static final long DATA_ACCESS_MILLIS = TimeUnit.DAYS.toMillis(90);

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    /** Asks again for the current token's permissions; a successful result renews data access. */
    public void reauthorizeDataAccess(Activity activity) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null) {
            throw new FacebookException("Cannot reauthorize data access: no user is logged in");
        }
        startLogin(activity, current.getPermissions());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterCallback(REQUEST_CODE);
    }

    private void startLogin(Activity activity, Collection<String> permissions) {
        if (activity == null) {
            throw new FacebookException("No activity to start the login from");
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APP_ID, FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                (permissions != null) ? new ArrayList<>(permissions) : new ArrayList<>());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Login failed with result code " + resultCode));
            return;
        }
        String token = (data != null) ? data.getStringExtra(EXTRA_TOKEN) : null;
        if (token == null || token.isEmpty()) {
            callback.onError(new FacebookException("Login result has no access token"));
            return;
        }
        String[] granted = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                granted != null ? Arrays.asList(granted) : Collections.emptyList(),
                new Date(System.currentTimeMillis() + DATA_ACCESS_MILLIS));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
