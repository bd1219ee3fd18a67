/*
 * Receives Firebase Cloud Messaging callbacks and turns data payloads into system notifications
 * while the app isn't in the foreground. onMessageReceived checks the foreground state first, then
 * reports an impression for payloads carrying "otrack" and passes a NotificationMessage to
 * sendNotification. sendNotification picks the plain or the big-picture/big-text builder and
 * attaches a tap intent that reopens AppActivity with selected payload keys. Token refreshes are
 * rebroadcast inside the package and raised as a script event. One NotificationChannel is cached
 * in a static field and created lazily by createChannel, which getChannelId and LtsApplication
 * start-up both reach.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvafen.empire88slots.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.javascript.util.Helpers;
import org.cocos2dx.javascript.util.HttpRequestTask;
import org.cocos2dx.javascript.util.NotificationMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LTSFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "LTSFcmService";
    public static final String CHANNEL_ID = "LTS_NOTIFICATION_CHANNEL";

    /**
     * Process-wide cache of the channel, filled by createChannel at most once; below Android O it
     * stays null.
     */
    private static NotificationChannel channel;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String dataJson = new JSONObject(remoteMessage.getData()).toString();
        Log.d(TAG, "onMessageReceived: "+dataJson);

        Log.d(TAG, "Process FCM notification from: " + remoteMessage.getFrom());

        // Notifications are only shown while the app is in the background
        if (isAppOnForeground()) {
            return;
        }

        // Only messages with at least one data key are tracked and shown; a notification part on
        // its own is just logged below.
        if (remoteMessage.getData().size() > 0) {
            trackImpressions(remoteMessage.getData());
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(NotificationMessage.create(remoteMessage));
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        // Broadcast the token within the app.
        sendRegistrationToServer(token);

        // The script side is told only when an activity context exists; the cast assumes that
        // context is the AppActivity, and the event carries the fixed value "UPDATED", not the
        // token.
        if (AppActivity.getContext() != null) {
            AppActivity appActivity = (AppActivity) AppActivity.getContext();
            appActivity.dispatchCustomStringEvent("NATIVE.TOKEN.REFRESHED", "UPDATED");
        }
    }

    /**
     * Passes the token on by an in-app broadcast rather than a network call: setPackage limits
     * delivery to this package, and "token" is the extra key PushTokenReceiver reads.
     */
    private void sendRegistrationToServer(String token) {
        Intent intent = new Intent(AppActivity.SENT_TOKEN_TO_SERVER);
        intent.setPackage("com.norvafen.empire88slots");
        intent.putExtra("token", token);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }

    private NotificationCompat.Builder buildNotificationDefaultStyle(NotificationMessage notificationMessage) {
        NotificationMessage.Notification notification = notificationMessage.getNotification();
        // A message without a notification part yields null, which buildNotificationBigStyle
        // passes on and sendNotification treats as nothing to show.
        if (notification == null) {
            return null;
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String title = getString(R.string.app_name);
        if (notification.getTitle() != null) {
            title = notification.getTitle();
        }

        int smallIconResId = R.drawable.ic_stat_onesignal_default;
        if (notification.getIcon() != null) {
            // The icon name is resolved against R.drawable; a result of -1 counts as no match and
            // keeps the default small icon.
            int iconResourceId = Helpers.getResId(notification.getIcon(), R.drawable.class);
            if (iconResourceId != -1) {
                smallIconResId = iconResourceId;
            }
        }

        // getChannelId creates and caches the channel if that hasn't happened yet, so it is set up
        // before posting.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getChannelId(this))
                .setSmallIcon(smallIconResId)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        if (notification.getColor() != null) {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour. Anything else
            // leaves the default colour.
            try {
                notificationBuilder.setColor(Color.parseColor(notification.getColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (notification.getBody() != null) {
            notificationBuilder = notificationBuilder.setContentText(notification.getBody());
        }

        // A payload large icon is downloaded on this thread; if download or decoding fails the
        // builder gets a null bitmap. Without a payload icon the application icon is used.
        if (notification.getLargeIcon() != null) {
            notificationBuilder.setLargeIcon(getBitmapFromURL(notification.getLargeIcon()));
        } else {
            notificationBuilder.setLargeIcon(Helpers.getApplicationIcon(this));
        }

        return notificationBuilder;
    }

    private NotificationCompat.Builder buildNotificationBigStyle(NotificationMessage notificationMessage) {
        // Builds on the plain builder so both styles share title, icons, colour and sound; a null
        // from it means nothing is built.
        NotificationCompat.Builder notificationBuilder = buildNotificationDefaultStyle(notificationMessage);
        NotificationMessage.Notification notification = notificationMessage.getNotification();

        if (notificationBuilder == null || notification == null) {
            return null;
        }

        // With an image URL the expanded view shows the downloaded picture, and bigLargeIcon(null)
        // hides the large icon while expanded. Otherwise a body is shown as wrapping big text, and
        // with neither the plain style stays.
        if (notification.getImageUrl() != null) {
            notificationBuilder
                    .setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(getBitmapFromURL(notification.getImageUrl()))
                    .bigLargeIcon((Bitmap) null));
        } else {
            if (notification.getBody() != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBody()));
            }
        }

        return notificationBuilder;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notificationMessage FCM message body received.
     */
    private void sendNotification(NotificationMessage notificationMessage) {
        Map<String, String> messageData = notificationMessage.getData();
        NotificationCompat.Builder notificationBuilder;

        // Big style is the default: only a present value that Boolean.parseBoolean reads as false
        // picks the plain style. For example a missing key or "TRUE" gives big style, while
        // "false" or "yes" gives plain.
        if (messageData.get("big_style_notification") != null &&
                !Boolean.parseBoolean(messageData.get("big_style_notification"))) {
            notificationBuilder = buildNotificationDefaultStyle(notificationMessage);
        } else {
            notificationBuilder = buildNotificationBigStyle(notificationMessage);
        }

        if (notificationBuilder == null) {
            Log.w(TAG, "sendNotification - could not build NotificationCompat!");
            return;
        }

        Intent intent = new Intent(this, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the message id and the action, otrack and big_style_notification keys reach the
        // activity; other data keys are dropped.
        intent.putExtra("google.message_id", notificationMessage.getMessageId());

        if (messageData.get("action") != null) {
            intent.putExtra("action", messageData.get("action"));
        }

        if (messageData.get("otrack") != null) {
            intent.putExtra("otrack", messageData.get("otrack"));
        }

        if (messageData.get("big_style_notification") != null) {
            intent.putExtra("big_style_notification", messageData.get("big_style_notification"));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Every push uses request code 0, so FLAG_UPDATE_CURRENT overwrites the extras of the
            // previous pending intent; FLAG_ONE_SHOT allows a single send.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notificationBuilder.setContentIntent(pendingIntent);

            // With the fixed id 0, each new push replaces the one already on screen instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } else {
            Log.w(TAG, "sendNotification - could not get NotificationManager!");
        }

    }

    /**
     * Downloads and decodes on the calling thread, blocking until done. Returns null on any
     * IOException, a malformed URL included; BitmapFactory also returns null for data it can't
     * decode.
     */
    public static Bitmap getBitmapFromURL(Uri imageUri) {
        try {
            URL url = new URL(imageUri.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" below Android O, where the builder uses no channel, or when no channel is cached.
     */
    public static String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getChannel(context);
            if (channel != null)
                return channel.getId();
        }
        return "";
    }

    public static NotificationChannel getChannel(Context context) {
        createChannel(context);
        return channel;
    }

    /**
     * The null check on the static field means the channel is built and registered once per
     * process. If no NotificationManager is available the object is still cached, so later calls
     * don't retry registration.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "createChannel - version match, need channel");

            if (channel == null) {
                Log.d(TAG, "createChannel - no channel - creating new");
                CharSequence name = context.getString(R.string.channel_name);
                String description = context.getString(R.string.channel_description);
                channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    Log.d(TAG, "createChannel - channel created");
                } else {
                    Log.w(TAG, "createChannel - could not get NotificationManager!");
                }
            }
        }
    }


    /**
     * True only when a process named exactly like the package has foreground importance; a null
     * process list counts as background, so the notification is still shown.
     */
    private boolean isAppOnForeground() {
        Context context = getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends one push_impression event when the payload has an "otrack" key, and does nothing
     * otherwise; the response is only logged.
     */
    private void trackImpressions(Map<String, String> pushNotificationData) {
        if (pushNotificationData.containsKey("otrack")) {
            String otrack = pushNotificationData.get("otrack");

            long millis = System.currentTimeMillis();
            // Current epoch milliseconds as a decimal string, e.g. 1234 ms gives "1234"; the same
            // string feeds the signature and the "et" field.
            String etKey = String.format("%s", millis);

            JSONObject otrackJSONObject = new JSONObject();
            try {
                otrackJSONObject.put("otrack", otrack);
            }catch (JSONException ignored){}

            String GOCID = "YOUR_GOCID";
            String eventName = "push_impression";
            String source = "sdk";
            String platform = "android";
            String packageName = getApplicationContext().getPackageName();
            String appVersion = Helpers.getAppVersionName(this);
            // One fresh UUID per impression serves as both session_id and insert_id.
            String session = UUID.randomUUID().toString();
            // MD5 of seven values joined without separators in this order: event name, time,
            // GOCID, a fixed key string, package, platform, session; changing any of them or the
            // order changes sig.
            String sign = Helpers.calculateMD5Hash(String.format("%s%s%s%s%s%s%s", eventName, etKey, GOCID, "YOUR_SIGNING_SECRET", packageName, platform, session));
            String deviceId = Helpers.getAndroidId(this);

            JSONObject body = new JSONObject();
            try {
                body.put("en", eventName);
                body.put("ev", otrackJSONObject);
                body.put("pkg", packageName);
                body.put("app_ver", appVersion);
                body.put("src", source);
                body.put("et", etKey);
                body.put("gocid", GOCID);
                body.put("device_id", deviceId);
                body.put("session_id", session);
                body.put("plat", platform);
                body.put("sig", sign);
                body.put("insert_id", session);
            }catch (JSONException e){}

            // ACTUALLY SEND THE REQUEST
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.addListener(responseBody -> Log.i(TAG, "success => " + responseBody));

            String API_KEY = "YOUR_API_KEY";
            String url = "https://events.example/v1/events/client";
            // The body is sent as a one-element JSON array.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(body);
            httpRequestTask.execute(url, API_KEY, jsonArray.toString());
        }
    }
}
