/*
 * Sends one POST on AsyncTask's background thread and, when it answers 2xx, hands the decoded body
 * to each listener from onPostExecute. doInBackground returns null for every failure, and
 * onPostExecute treats null as nothing to report, so a listener hears only successes.
 */
package org.cocos2dx.javascript.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * POSTs a JSON body off the main thread. execute takes the URL, the API key (sent as x-api-key)
 * and the body. The body of a 2xx answer reaches the listeners on the main thread; a failure is
 * only logged.
 */
public class HttpRequestTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "HttpRequestTask";

    public interface Listener {
        void onResponse(String responseBody);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // execute needs at least three strings in this order; a shorter array throws
            // ArrayIndexOutOfBoundsException, which the IOException catch does not take.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-api-key", params[1]);
            // Closing the stream here ends the body before getResponseCode asks for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[2].getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 200 to 299 pass; a 204 with no body gives "", which listeners still receive
            // because it is not null.
            if (code < 200 || code > 299) {
                Log.w(TAG, "request failed with HTTP " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The bytes are decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.w(TAG, "request failed", e);
            return null;
        } finally {
            // Runs on success and failure alike, so the connection is released in every case.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String responseBody) {
        if (responseBody == null) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onResponse(responseBody);
        }
    }
}
