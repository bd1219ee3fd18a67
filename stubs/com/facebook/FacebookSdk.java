// Stand-in for the Facebook SDK: keeps the app id, client token and application context it is given.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;
    private static String clientToken;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static void sdkInitialize(Context context) {
        Context app = (context != null) ? context.getApplicationContext() : null;
        applicationContext = (app != null) ? app : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getSdkVersion() {
        // Gives a fixed text here instead of the SDK version string the Facebook SDK returns.
        return "stand-in";
    }
}
