// Stand-in for the Facebook SDK: logs app events with Log.i instead of sending them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        // The context argument is ignored here, while the Facebook SDK builds its logger from it.
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        List<String> pairs = new ArrayList<>();
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                pairs.add(key + "=" + parameters.get(key));
            }
        }
        Log.i(TAG, "logEvent name=" + eventName + " valueToSum=" + valueToSum + " params={"
                + String.join(", ", pairs) + "}");
    }
}
