/*
 * Turns a RemoteMessage into its id plus a copy of its data map, from which getNotification builds
 * the title, body, icon, colour and two image URIs. Each Notification reads the map once when
 * built, so later changes to the map do not reach it.
 */
package org.cocos2dx.javascript.util;

import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * A received push message as the notification builder reads it. A background message arrives as
 * data only, so the notification's fields come from the data payload.
 */
public class NotificationMessage {
    private final String messageId;
    private final Map<String, String> data;

    private NotificationMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = data;
    }

    public static NotificationMessage create(RemoteMessage remoteMessage) {
        // Copying into a HashMap keeps this object apart from the RemoteMessage; getData still
        // hands out that copy itself, so callers share it and can change it.
        return new NotificationMessage(remoteMessage.getMessageId(), new HashMap<>(remoteMessage.getData()));
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Null when the payload has neither a title nor a body.
     */
    public Notification getNotification() {
        // Only absent keys count here: an empty title string still yields a Notification.
        if (data.get("title") == null && data.get("body") == null) {
            return null;
        }
        return new Notification(data);
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final String color;
        private final Uri largeIcon;
        private final Uri imageUrl;

        Notification(Map<String, String> data) {
            title = data.get("title");
            body = data.get("body");
            icon = data.get("icon");
            color = data.get("color");
            largeIcon = toUri(data.get("large_icon"));
            imageUrl = toUri(data.get("image"));
        }

        /**
         * Uri.parse does not check the text, so any present value becomes a Uri.
         */
        private static Uri toUri(String value) {
            return value == null ? null : Uri.parse(value);
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }

        public Uri getLargeIcon() {
            return largeIcon;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
