// Stand-in for the Firebase Dynamic Links SDK: reads the deep link from the launching intent.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseDynamicLinks {
    private static final String TAG = "FirebaseDynamicLinks";
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * The link is the intent's data URI, or the URI in its "link" query parameter when it has
     * one. An intent without data gives a null result. Delivered later on the main looper.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        final TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        final Uri data = intent != null ? intent.getData() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data == null) {
                source.setResult(null);
                return;
            }
            Uri link = data;
            if (data.isHierarchical()) {
                String linkParameter = data.getQueryParameter("link");
                if (linkParameter != null && !linkParameter.isEmpty()) {
                    link = Uri.parse(linkParameter);
                }
            }
            Log.i(TAG, "getDynamicLink " + link);
            source.setResult(new PendingDynamicLinkData(link));
        });
        return source.getTask();
    }
}
