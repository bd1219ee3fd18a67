// Stand-in for the Firebase Crashlytics SDK: logs each report it receives.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "setUserId " + identifier);
    }

    /**
     * Only logs here, unlike Crashlytics, which stores the exception as a non-fatal report to
     * upload.
     */
    public void recordException(Throwable throwable) {
        Log.i(TAG, "recordException " + throwable, throwable);
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + " " + value);
    }
}
