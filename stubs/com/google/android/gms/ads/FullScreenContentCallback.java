// Stand-in for the Google Mobile Ads SDK: callbacks for a full-screen ad being shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /**
     * Error code of a show that could not happen, for example because the activity is null.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
