// Stand-in for the Google Mobile Ads SDK: an ad request, which carries nothing the app sets.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Error code of a load whose ad unit ID is null or empty.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
