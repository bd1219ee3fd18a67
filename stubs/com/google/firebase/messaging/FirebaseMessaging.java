// Stand-in for the Firebase Cloud Messaging SDK: this install's registration token.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS_NAME = "com.google.firebase.messaging";
    private static final String TOKEN_KEY = "token";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The token is made once per install and kept in the application's preferences. It is
     * delivered later on the main looper; without a running activity there is no context to
     * read it from and the task fails.
     */
    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        final Context activityContext = Cocos2dxActivity.getContext();
        final Context context = activityContext != null ? activityContext.getApplicationContext() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null) {
                source.setException(new IllegalStateException("FirebaseMessaging: no application context"));
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(TOKEN_KEY, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(TOKEN_KEY, token).apply();
                Log.i(TAG, "getToken: new token " + token);
            }
            source.setResult(token);
        });
        return source.getTask();
    }
}
