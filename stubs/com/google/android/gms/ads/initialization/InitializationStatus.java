// Stand-in for the Google Mobile Ads SDK: the outcome of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
