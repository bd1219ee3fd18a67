// Stand-in for the Facebook SDK: starts the share screen for a result and reports it to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC,
        NATIVE,
        WEB,
        FEED
    }

    /** Action of the Intent that starts the share screen. */
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final int REQUEST_CODE = 0xface + 1;
    /** Package of the Facebook app, which NATIVE mode needs. */
    public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";

    /** Request extras: the link of a ShareLinkContent, the number of photos of a SharePhotoContent. */
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";
    /** Result extras: the id of the post, or an error message (with any result code). */
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** NATIVE needs the Facebook app installed; every mode needs content. */
    public boolean canShow(ShareContent content, Mode mode) {
        if (content == null) {
            return false;
        }
        return mode != Mode.NATIVE || isFacebookAppInstalled();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> onShareResult(resultCode, data, callback));
    }

    public void show(ShareContent content) {
        if (content == null) {
            throw new IllegalArgumentException("Share content must not be null");
        }
        if (activity == null) {
            throw new FacebookException("No activity to show the share dialog from");
        }
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(EXTRA_CONTENT_URL, (link.getContentUrl() != null) ? link.getContentUrl().toString() : null);
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra(EXTRA_PHOTO_COUNT, ((SharePhotoContent) content).getPhotos().size());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private boolean isFacebookAppInstalled() {
        if (activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void onShareResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        String error = (data != null) ? data.getStringExtra(EXTRA_ERROR) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result((data != null) ? data.getStringExtra(EXTRA_POST_ID) : null));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Share failed with result code " + resultCode));
        }
    }
}
