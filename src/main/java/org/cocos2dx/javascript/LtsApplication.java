/*
 * Application start-up that creates the push notification channel before any message or activity
 * needs it.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

public class LtsApplication extends MultiDexApplication {
    private static final String TAG = "LtsApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        LTSFirebaseMessagingService.createChannel(this);
    }
}
