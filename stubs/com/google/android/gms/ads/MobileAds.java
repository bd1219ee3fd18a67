// Stand-in for the Google Mobile Ads SDK: initialization, which completes on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    /**
     * May be called from any thread; the listener is always called on the main looper.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "initialize: context=" + context);
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
