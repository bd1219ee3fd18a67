// Stand-in for the Cocos2d-x engine: the static helper (kept activity, engine preferences, script calls).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Activity sActivity = null;
    /** Outlives the activity, so preferences stay readable after onDestroy. */
    private static Context sApplicationContext = null;

    /** Called by Cocos2dxActivity.onCreate. */
    static void init(Activity activity) {
        sActivity = activity;
        sApplicationContext = activity.getApplicationContext();
    }

    /** Called by Cocos2dxActivity.onDestroy; a different (newer) activity is kept. */
    static void onActivityDestroyed(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setStringForKey(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            Log.w(TAG, "setStringForKey " + key + ": no activity yet, value dropped");
            return;
        }
        prefs.edit().putString(key, value).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getString(key, defaultValue);
    }

    private static SharedPreferences getPreferences() {
        if (sApplicationContext == null) {
            return null;
        }
        return sApplicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The top-level values of a JSON object, each by its JSON type (string, int, long, double,
     * boolean); nested objects, arrays and null are stored as their string form. Blank or
     * malformed text gives an empty Bundle.
     */
    public static Bundle JSON2Bundle(String json) {
        Bundle bundle = new Bundle();
        if (json == null || json.trim().isEmpty()) {
            return bundle;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "JSON2Bundle: malformed JSON: " + json);
            return new Bundle();
        }
        return bundle;
    }

    /**
     * Adds the query parameters of the first URL to the second one. The first may be a full URL
     * (its part after '?' is used) or a bare query string such as "utm_source=x&utm_medium=y".
     * When either is null or empty the other one is returned as it is.
     */
    public static String mergeTwoUrls(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }

        String params = first;
        int queryStart = params.indexOf('?');
        if (queryStart >= 0) {
            params = params.substring(queryStart + 1);
        }
        int paramsFragment = params.indexOf('#');
        if (paramsFragment >= 0) {
            params = params.substring(0, paramsFragment);
        }
        while (params.startsWith("&")) {
            params = params.substring(1);
        }
        if (params.isEmpty()) {
            return second;
        }

        String base = second;
        String fragment = "";
        int fragmentStart = second.indexOf('#');
        if (fragmentStart >= 0) {
            base = second.substring(0, fragmentStart);
            fragment = second.substring(fragmentStart);
        }

        String separator;
        if (base.indexOf('?') < 0) {
            separator = "?";
        } else if (base.endsWith("?") || base.endsWith("&")) {
            separator = "";
        } else {
            separator = "&";
        }
        return base + separator + params + fragment;
    }

    /** To the script layer. */
    public static void setDeepLinkData(String data) {
        Log.i(TAG, "setDeepLinkData " + data);
    }

    /** To the script layer: the current network state and the old one, as JSON texts. */
    public static void doNotifyChangeNetworkState(String networkState, String oldNetworkState) {
        Log.i(TAG, "doNotifyChangeNetworkState " + networkState + " " + oldNetworkState);
    }
}
