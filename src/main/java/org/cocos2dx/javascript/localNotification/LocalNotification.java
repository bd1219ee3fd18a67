/*
 * Holds the settings of one local notification and turns them into JSON text and back. toTag
 * writes every field under a key named like the field, and fromTag reads those same keys, so a key
 * renamed in one must be renamed in the other. All fields are public and mutable, so a change made
 * after toTag is not in the text it already returned.
 */
package org.cocos2dx.javascript.localNotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scheduled local notification. toTag and fromTag carry it through the alarm's intent as JSON
 * text.
 */
public class LocalNotification {
    public int notificationId;
    public String channelId;
    public String textTitle;
    public String textContent;
    /**
     * Not final: NotificationReceiver moves it on by repeatDelay (triggerDelay for -1) when the
     * notification repeats.
     */
    public long triggerTime;
    public long triggerDelay;
    public int repeatDelay;
    public int smallIcon;
    public int largeIcon;
    public String data;

    public LocalNotification(int notificationId, String channelId, String textTitle, String textContent,
                             long triggerTime, long triggerDelay, int repeatDelay,
                             int smallIcon, int largeIcon, String data) {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.textTitle = textTitle;
        this.textContent = textContent;
        this.triggerTime = triggerTime;
        this.triggerDelay = triggerDelay;
        this.repeatDelay = repeatDelay;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.data = data;
    }

    /**
     * Numbers go in as JSON numbers, so fromTag's getLong reads triggerTime back in full. A null
     * data makes put drop the key, and fromTag turns the missing key back into null.
     */
    public String toTag() {
        JSONObject json = new JSONObject();
        try {
            json.put("notificationId", notificationId);
            json.put("channelId", channelId);
            json.put("textTitle", textTitle);
            json.put("textContent", textContent);
            json.put("triggerTime", triggerTime);
            json.put("triggerDelay", triggerDelay);
            json.put("repeatDelay", repeatDelay);
            json.put("smallIcon", smallIcon);
            json.put("largeIcon", largeIcon);
            json.put("data", data);
        } catch (JSONException e) {
            // The keys are fixed and no value is a double, so put has nothing to reject here; the
            // catch only meets the checked exception.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns null for null or malformed text, or when a field is missing.
     */
    public static LocalNotification fromTag(String tag) {
        if (tag == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(tag);
            // data is read with optString, so a tag without it still parses; every other key is
            // required and a missing one ends in the catch below.
            return new LocalNotification(json.getInt("notificationId"), json.getString("channelId"),
                    json.getString("textTitle"), json.getString("textContent"),
                    json.getLong("triggerTime"), json.getLong("triggerDelay"), json.getInt("repeatDelay"),
                    json.getInt("smallIcon"), json.getInt("largeIcon"), json.optString("data", null));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
