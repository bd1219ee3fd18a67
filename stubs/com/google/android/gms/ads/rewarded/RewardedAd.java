// Stand-in for the Google Mobile Ads SDK: a rewarded ad, filled by the AdMob network for any non-empty unit ID.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.List;

public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private static final String ADMOB_ADAPTER_CLASS_NAME = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /**
     * The callback is called later on the main looper: onAdFailedToLoad with
     * AdRequest.ERROR_CODE_INVALID_REQUEST when adUnitId is null or empty, onAdLoaded otherwise.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback callback) {
        Log.i(TAG, "load: adUnitId=" + adUnitId);
        AdapterResponseInfo admob = new AdapterResponseInfo(ADMOB_ADAPTER_CLASS_NAME);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit ID: " + adUnitId, new ResponseInfo(List.of(admob), null)));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId, new ResponseInfo(List.of(admob), admob)));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Later on the main looper: showed, a paid event of 0 micros with unknown precision (there
     * is no ad network to pay anything), the reward, then dismissed. With a null activity only
     * onAdFailedToShowFullScreenContent is called.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.i(TAG, "show: adUnitId=" + adUnitId + " activity=" + activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (activity == null) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(
                            FullScreenContentCallback.ERROR_CODE_INTERNAL_ERROR, "The activity is null."));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0));
            }
            rewardListener.onUserEarnedReward(new RewardItem());
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
