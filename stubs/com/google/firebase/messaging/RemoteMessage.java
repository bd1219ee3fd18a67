// Stand-in for the Firebase Cloud Messaging SDK: a received message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final String messageId;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String messageId, Map<String, String> data) {
        this.from = null;
        this.messageId = messageId;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = null;
    }

    /** Never null. */
    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * Builds a data-only message. It has no sender: getFrom() is null, as for a message this
     * device would send to the address given.
     */
    public static class Builder {
        private final String to;
        private String messageId;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(messageId, data);
        }
    }
}
