package org.cocos2dx.javascript.tracker;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends script-layer events and purchase revenue to Singular. The API key and secret are
 * placeholders; the real ones are not kept in the code.
 */
public class SingularAdapter {
    private static final String TAG = "SingularAdapter";
    private static final String SINGULAR_API_KEY = "YOUR_SINGULAR_API_KEY";
    private static final String SINGULAR_SECRET = "YOUR_SINGULAR_SECRET";

    public SingularAdapter(AppActivity activity) {
        Singular.init(activity.getApplicationContext(), new SingularConfig(SINGULAR_API_KEY, SINGULAR_SECRET));
    }

    /**
     * Sends params as the event's JSON attributes. Blank or malformed params send an empty object.
     * A non-empty value is added under "value", replacing any "value" in params.
     */
    public void event(String event, String value, String params) {
        JSONObject attributes = parseParams(params);
        if (!TextUtils.isEmpty(value)) {
            try {
                attributes.put("value", value);
            } catch (JSONException e) {
                Log.w(TAG, "Cannot add value to event " + event, e);
            }
        }
        Log.d(TAG, String.format("event: '%s', attributes: %s", event, attributes));
        Singular.eventJSON(event, attributes);
    }

    /**
     * amount is in currency units, for example 4.99, not micro-units.
     */
    public void revenue(double amount, String currency, Purchase purchase) {
        Log.d(TAG, String.format("revenue: %s %s", amount, currency));
        Singular.revenue(currency, amount, purchase);
    }

    private static JSONObject parseParams(String params) {
        if (params == null || params.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            Log.w(TAG, "Malformed event params: " + params, e);
            return new JSONObject();
        }
    }
}
