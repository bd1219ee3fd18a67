// Stand-in for the Singular SDK: logs each call it receives.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Singular {
    private static final String TAG = "Singular";

    private Singular() {
    }

    /** The secret is not logged, only whether one was given. */
    public static void init(Context context, SingularConfig config) {
        // Only logs, unlike the Singular SDK, whose init starts sessions and sends events to
        // Singular.
        String packageName = context != null ? context.getPackageName() : null;
        if (config == null) {
            Log.i(TAG, "init " + packageName + " without config");
            return;
        }
        boolean hasSecret = config.secret != null && !config.secret.isEmpty();
        Log.i(TAG, "init " + packageName + " apiKey=" + config.apiKey + " secret=" + (hasSecret ? "set" : "missing"));
    }

    public static void eventJSON(String name, JSONObject args) {
        Log.i(TAG, "eventJSON " + name + " " + args);
    }

    public static void revenue(String currency, double amount, Object purchase) {
        Log.i(TAG, "revenue " + currency + " " + amount + " " + purchase);
    }
}
