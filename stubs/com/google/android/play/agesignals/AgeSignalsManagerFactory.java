// Stand-in for the Play Age Signals API: there is no Play Store here, so checks fail unless a result was set.
package com.google.android.play.agesignals;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManagerFactory {
    private static final String TAG = "AgeSignalsManagerFactory";

    /** The result every check gives; null means checks fail. Set only by tests. */
    private static AgeSignalsResult sResult = null;

    private AgeSignalsManagerFactory() {
    }

    /** Makes every later check succeed with this result, or fail again when it is null. */
    public static void setResult(AgeSignalsResult result) {
        sResult = result;
    }

    public static AgeSignalsManager create(Context context) {
        return request -> {
            AgeSignalsResult result = sResult;
            if (result == null) {
                Log.i(TAG, "checkAgeSignals: Play Store not available");
                return Tasks.forException(
                        new IllegalStateException("Age signals: the Play Store is not available"));
            }
            Log.i(TAG, "checkAgeSignals: userStatus " + result.userStatus());
            return Tasks.forResult(result);
        };
    }
}
