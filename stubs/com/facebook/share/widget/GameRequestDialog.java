// Stand-in for the Facebook SDK: starts the game request screen for a result and reports it to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(new ArrayList<>(requestRecipients));
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    /** Action of the Intent that starts the game request screen. */
    public static final String ACTION_GAME_REQUEST = "com.facebook.stand_in.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xface + 2;

    /** Request extras, from the GameRequestContent (enums by name); unset fields are left out. */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_FILTERS = "filters";
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_OBJECT_ID = "object_id";
    /** Result extras: the request id, its recipients (a String array), or an error message. */
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_RECIPIENTS = "recipients";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> onRequestResult(resultCode, data, callback));
    }

    public void show(GameRequestContent content) {
        // This stub rejects only null content and a missing activity; the Facebook SDK's dialog
        // also validates the content, for example throwing when no message is set.
        if (content == null) {
            throw new IllegalArgumentException("Game request content must not be null");
        }
        if (activity == null) {
            throw new FacebookException("No activity to show the game request dialog from");
        }
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        putIfSet(intent, EXTRA_TITLE, content.getTitle());
        putIfSet(intent, EXTRA_MESSAGE, content.getMessage());
        putIfSet(intent, EXTRA_ACTION_TYPE, (content.getActionType() != null) ? content.getActionType().name() : null);
        putIfSet(intent, EXTRA_FILTERS, (content.getFilters() != null) ? content.getFilters().name() : null);
        putIfSet(intent, EXTRA_TO, content.getTo());
        putIfSet(intent, EXTRA_OBJECT_ID, content.getObjectId());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static void putIfSet(Intent intent, String name, String value) {
        if (value != null) {
            intent.putExtra(name, value);
        }
    }

    private static void onRequestResult(int resultCode, Intent data, FacebookCallback<Result> callback) {
        String error = (data != null) ? data.getStringExtra(EXTRA_ERROR) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            String requestId = (data != null) ? data.getStringExtra(EXTRA_REQUEST_ID) : null;
            String[] recipients = (data != null) ? data.getStringArrayExtra(EXTRA_RECIPIENTS) : null;
            callback.onSuccess(new Result(requestId,
                    recipients != null ? Arrays.asList(recipients) : Collections.emptyList()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Game request failed with result code " + resultCode));
        }
    }
}
