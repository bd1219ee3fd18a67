// Stand-in for the Facebook SDK: a Graph API request answered on the main looper; nothing goes over the network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    /** Graph API code for an invalid or missing access token. */
    private static final int ERROR_INVALID_TOKEN = 190;
    /** Graph API code for an invalid parameter. */
    private static final int ERROR_INVALID_PARAMETER = 100;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = (parameters != null) ? new Bundle(parameters) : new Bundle();
        this.httpMethod = (httpMethod != null) ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /**
     * Without an access token the response carries error 190. With one, the JSON body echoes the
     * path, the method and the parameters.
     */
    public void executeAsync() {
        // Returns nothing here, while the Facebook SDK's executeAsync returns a
        // GraphRequestAsyncTask; the response is built at once on the calling thread, and only the
        // callback is posted to the main looper.
        GraphResponse response = buildResponse();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    private GraphResponse buildResponse() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_INVALID_TOKEN,
                    "An active access token is required to request " + graphPath));
        }
        try {
            JSONObject body = new JSONObject();
            body.put("path", graphPath);
            body.put("method", httpMethod.name());
            body.put("params", toJson(parameters));
            return new GraphResponse(body, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_INVALID_PARAMETER, e.getMessage()));
        }
    }

    private static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, toJsonValue(bundle.get(key)));
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Bundle) {
            return toJson((Bundle) value);
        }
        if (value != null && value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); ++i) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                throw new JSONException("Not a valid JSON number: " + value);
            }
        }
        return (value == null) ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
