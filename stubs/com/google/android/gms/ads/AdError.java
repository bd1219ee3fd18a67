// Stand-in for the Google Mobile Ads SDK: an error reported by a load or show call.
package com.google.android.gms.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A JSON object holding "Code" and "Message", such as {"Code":1,"Message":"Invalid ad unit ID."}.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("Code", code);
            json.put("Message", message);
        } catch (JSONException e) {
            return "Code: " + code + ", Message: " + message;
        }
        return json.toString();
    }
}
