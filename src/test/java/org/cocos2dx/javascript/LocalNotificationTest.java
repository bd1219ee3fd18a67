/*
 * Tests local notifications: scheduling through NotificationScheduler, the alarm it sets in
 * AlarmManager, and what NotificationReceiver does when that alarm fires. Alarms and posted
 * notifications are read from Robolectric shadows. fire() takes the intent saved in the next
 * alarm's PendingIntent and hands it to a new receiver, as the alarm would. The time array in the
 * schedule JSON picks the trigger time: an empty array means now plus triggerDelay, and otherwise
 * it gives a clock time with an optional leading day offset.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.norvafen.empire88slots.R;

import java.util.Calendar;

import org.cocos2dx.javascript.localNotification.LocalNotification;
import org.cocos2dx.javascript.localNotification.NotificationReceiver;
import org.cocos2dx.javascript.localNotification.NotificationScheduler;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class LocalNotificationTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fields are built anew for each test instance, after the support class has cleared the
     * previous test's state.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * Builds a schedule request for id 5 with a 60000 ms delay and no repeat, where time is the
     * raw JSON array text.
     */
    private static String schedule(String time) {
        return "{\"id\":5,\"time\":" + time + ",\"triggerDelay\":60000,\"title\":\"T\",\"content\":\"C\",\"repeatDelay\":0,\"data\":\"{}\"}";
    }

    /**
     * Schedules the request and returns the trigger time of the next alarm, in epoch milliseconds.
     */
    private long triggerFor(String time) {
        NotificationScheduler.scheduleNotificationDetails(app, schedule(time));
        return alarms.peekNextScheduledAlarm().getTriggerAtMs();
    }

    private static String clock(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.MINUTE) + "," + c.get(Calendar.SECOND);
    }

    private Intent fire() {
        return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
    }

    /**
     * A launch intent with KEY_DATA is wrapped as {"type": "local","data": ...}, and resetting the
     * data leaves "{}". An empty time array arms an RTC_WAKEUP alarm about 60000 ms from now,
     * within a 1000 ms tolerance, and unscheduling "5" removes it.
     */
    @Test
    public void scheduledNotificationSetsAnAlarmUntilUnscheduled() {
        start(new Intent(Intent.ACTION_MAIN).putExtra(NotificationReceiver.KEY_DATA, "{\"a\":1}"));
        assertEquals("{\"type\": \"local\",\"data\": {\"a\":1}}", NotificationScheduler.getLocalNotificationData());
        NotificationScheduler.resetLocalNotificationData();
        assertEquals("{}", NotificationScheduler.getLocalNotificationData());

        long now = System.currentTimeMillis();
        NotificationScheduler.scheduleNotification(schedule("[]"));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60000, alarm.getTriggerAtMs() - now, 1000.0);
        assertTrue(NotificationScheduler.isLocalNotificationSchedule(5));

        NotificationScheduler.unScheduleNotification("5");
        assertFalse(NotificationScheduler.isLocalNotificationSchedule(5));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        NotificationScheduler.showNotificationPrompt("show");
        assertTrue(AppActivity.showRequestedPermissionPrompt);
    }

    /**
     * The first fire has no live activity, so notification 7 is posted, and its tap intent opens
     * AppActivity with the data. The alarm is re-armed at 1000 + 86400000 = 86401000. With an
     * activity running, the next fire posts nothing, and the single alarm moves on to 86401000 +
     * 86400000 = 172801000.
     */
    @Test
    public void receiverPostsOnlyWithoutALiveActivityAndReArmsRepeats() {
        NotificationScheduler.scheduleLocalNotification(app, new LocalNotification(7, NotificationScheduler.CHANNEL_ID,
                "T", "C", 1000, 0, 86400000, R.drawable.ic_stat_onesignal_default, 0, "{\"b\":2}"), 0);
        new NotificationReceiver().onReceive(app, fire());

        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"b\":2}", tap.getStringExtra(NotificationReceiver.KEY_DATA));
        assertEquals(86401000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        start();
        new NotificationReceiver().onReceive(app, fire());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(172801000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * A non-JSON payload posts nothing, and a schedule without "data" arms no alarm.
     */
    @Test
    public void triggerTimeRulesAndMalformedInput() {
        new NotificationReceiver().onReceive(app, new Intent().putExtra("localData", "not json"));
        NotificationScheduler.scheduleNotificationDetails(app, schedule("[]").replace(",\"data\":\"{}\"", ""));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Milliseconds are zeroed so that the expected times match triggers built from the hour,
        // minute and second.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        String clock = clock(now);
        Calendar day = (Calendar) now.clone();
        // With the explicit day offset 0, the trigger is today at this clock time, even though
        // that moment counts as past.
        assertEquals("dayDiff even if past", now.getTimeInMillis(), triggerFor("[0," + clock + "]"));
        day.add(Calendar.DAY_OF_YEAR, 1);
        // Without a day offset, a clock time equal to now counts as past, so the trigger moves to
        // tomorrow. The offset 2 then gives two days ahead.
        assertEquals("past today: tomorrow", day.getTimeInMillis(), triggerFor("[" + clock + "]"));
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(day.getTimeInMillis(), triggerFor("[2," + clock + "]"));
        // A clock time one hour ahead is still to come today, so its trigger is exactly one hour
        // after now.
        now.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals("next occurrence", now.getTimeInMillis(), triggerFor("[" + clock(now) + "]"));
    }
}
