/*
 * Turns JSON requests from the script side into exact or inexact AlarmManager alarms that fire
 * NotificationReceiver, and cancels or looks them up by notification id, which doubles as the
 * pending-intent request code. It also keeps, in a static string, the payload of the local
 * notification that launched AppActivity, so the script can read it and then reset it. The boolean
 * wrappers at the end are entry points that return true once the underlying call returns.
 */
package org.cocos2dx.javascript.localNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norvafen.empire88slots.R;

import java.util.Calendar;
import java.util.Objects;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationScheduler {
    /**
     * Channel id given to every local notification scheduled here; NotificationReceiver also uses
     * it as the channel name.
     */
    public static final String CHANNEL_ID = "Lucky-time-slots";


    /**
     * Starts as "{}" and reset to it; replaced only when the launching intent carries KEY_DATA.
     */
    private static String notificationData = "{}";

    /**
     * Expects the keys id, time, triggerDelay, title, content, repeatDelay and data. A missing or
     * mistyped one throws JSONException, which is printed, and then nothing is scheduled. A null
     * context falls back to the activity context.
     */
    public static void scheduleNotificationDetails(Context context, String data) {
        if (null == context) {
            context = AppActivity.getContext();
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int id = jsonObject.getInt("id");

            JSONArray time = jsonObject.getJSONArray("time");
            long triggerDelay = jsonObject.getLong("triggerDelay");
            long triggerTime = getTriggerTime(time, triggerDelay);
            System.out.println("LOCAL NOTIFICATION TRIGGER TIME  : " + triggerTime);
            String textTitle = jsonObject.getString("title");
            String textContent = jsonObject.getString("content");
            int repeatDelay = jsonObject.getInt("repeatDelay");
            String pushMessageData = jsonObject.getString("data");

            LocalNotification localNotification = new LocalNotification(id, CHANNEL_ID,
                    textTitle, textContent, triggerTime, triggerDelay, repeatDelay,
                    R.drawable.ic_stat_onesignal_default, R.drawable.ic_onesignal_large_icon_default,
                    pushMessageData);

            scheduleLocalNotification(context, localNotification, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty array means relative timing, e.g. triggerDelay 60000 fires one minute from now;
     * otherwise the array gives a clock time and triggerDelay only matters for repeats of -1.
     */
    private static long getTriggerTime(JSONArray time, long triggerDelay) {
        if (time.length() == 0) {
            return System.currentTimeMillis() + (triggerDelay);
        } else {
            return getTimeStamp(time);
        }
    }

    /**
     * Four or more values are [dayDiff, hour, minute, second], e.g. [1, 9, 30, 0] gives tomorrow
     * at 09:30:00 local time; a dayDiff of 0 can land in the past. Three values are [hour, minute,
     * second] and roll to the next day once that time has passed today. With fewer than three,
     * getInt throws and 0 is returned, a time long past, so the alarm goes off at once.
     */
    private static long getTimeStamp(JSONArray time) {
        long timeStamp = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            if (time.length() > 3) {
                int dayDiff = time.getInt(0);
                int hourOfDay = time.getInt(1);
                int minute = time.getInt(2);
                int second = time.getInt(3);

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, second);
                calendar.set(Calendar.MILLISECOND, 0);

                // Days are added after the clock fields are set, so Calendar carries month and
                // year boundaries.
                calendar.add(Calendar.DAY_OF_YEAR, dayDiff);

                timeStamp = calendar.getTimeInMillis();

            } else {
                int hourOfDay = time.getInt(0);
                int minute = time.getInt(1);
                int second = time.getInt(2);

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, second);
                calendar.set(Calendar.MILLISECOND, 0);

                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    //set for next day
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                timeStamp = calendar.getTimeInMillis();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }


    /**
     * The request code is the notification id and FLAG_UPDATE_CURRENT refreshes the "localData"
     * tag, so scheduling an id again replaces its earlier alarm rather than adding one. shiftDelay
     * is added to triggerTime; callers here pass 0.
     */
    public static void scheduleLocalNotification(Context context, LocalNotification localNotification, long shiftDelay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("localData", localNotification.toTag());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localNotification.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAt = localNotification.triggerTime + shiftDelay;
        // Version checks to use the most appropriate method for setting the alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {   // Android 12 (API level 31) and above
            // Without exact-alarm permission on Android 12 and later, the inexact set is used and
            // the system may deliver late.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } else {    // Below Android 12 (API level < 31)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * Needs a non-null AppActivity context. Extras don't count when pending intents are matched,
     * so this bare intent finds the scheduled one by component and request code; cancelling the
     * PendingIntent too makes isLocalNotificationSchedule report false afterwards.
     */
    public static void unscheduleLocalNotification(int notificationId) {
        if (isLocalNotificationSchedule(notificationId)) {
            AlarmManager alarmManager = (AlarmManager) AppActivity.getContext().getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(AppActivity.getContext(), NotificationReceiver.class);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppActivity.getContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Looks up by component and notificationId as request code only; needs a non-null activity
     * context.
     */
    public static boolean isLocalNotificationSchedule(int notificationId) {
        Intent notificationIntent = new Intent(AppActivity.getContext(), NotificationReceiver.class);

        // FLAG_NO_CREATE only looks up an existing PendingIntent
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(AppActivity.getContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(AppActivity.getContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_NO_CREATE);
        }
        if (pendingIntent != null) {
            return true;
        }
        return false;
    }

    /**
     * The extra is inserted as raw JSON text, not as a quoted string, so it must itself be JSON:
     * data {"a":1} gives {"type": "local","data": {"a":1}}. The context must be an Activity.
     */
    public static void configureNotificationData() {
        Intent intent = ((Activity) AppActivity.getContext()).getIntent();
        String data = intent.getStringExtra(NotificationReceiver.KEY_DATA);
        if (data != null) {
            notificationData = "{\"type\": \"local\"," +
                    "\"data\": " + data + "}";
        }
    }

    public static String getLocalNotificationData() {
        return notificationData;
    }

    public static boolean resetLocalNotificationData() {
        notificationData = "{}";
        return true;
    }

    /**
     * Returns true even when parsing fails, since scheduleNotificationDetails only prints the
     * error.
     */
    public static boolean scheduleNotification(String notificationData) {
        Context context = AppActivity.getContext();
        scheduleNotificationDetails(context, notificationData);
        return true;
    }

    public static boolean unScheduleNotification(String notificationId) {
        // "12" becomes 12; a non-numeric id throws NumberFormatException out of this method.
        int notificationIdInt = Integer.parseInt(notificationId);
        unscheduleLocalNotification(notificationIdInt);
        return true;
    }

    public static boolean showNotificationPrompt(String showPerm) {
        // Objects.equals is null-safe: only the exact string "show" sets the flag, and anything
        // else, null included, clears it.
        AppActivity.showRequestedPermissionPrompt = Objects.equals(showPerm, "show");
        return true;
    }
}
