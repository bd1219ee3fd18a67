// Stand-in for the Google Mobile Ads SDK: an interstitial ad, filled by the AdMob network for any non-empty unit ID.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import java.util.List;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private static final String ADMOB_ADAPTER_CLASS_NAME = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The callback is called later on the main looper: onAdFailedToLoad with
     * AdRequest.ERROR_CODE_INVALID_REQUEST when adUnitId is null or empty, onAdLoaded otherwise.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        Log.i(TAG, "load: adUnitId=" + adUnitId);
        AdapterResponseInfo admob = new AdapterResponseInfo(ADMOB_ADAPTER_CLASS_NAME);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit ID: " + adUnitId, new ResponseInfo(List.of(admob), null)));
            } else {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Later on the main looper: showed, then dismissed. With a null activity only
     * onAdFailedToShowFullScreenContent is called.
     */
    public void show(Activity activity) {
        Log.i(TAG, "show: adUnitId=" + adUnitId + " activity=" + activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) {
                return;
            }
            if (activity == null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(
                        FullScreenContentCallback.ERROR_CODE_INTERNAL_ERROR, "The activity is null."));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
