/*
 * Runs when a scheduled local-notification alarm fires. It rebuilds the LocalNotification from the
 * intent's "localData" tag and posts it only while no AppActivity context is set. For repeating
 * entries it advances the trigger time and schedules the next alarm through NotificationScheduler.
 * Posting creates the channel and builds a high-priority notification whose tap opens AppActivity
 * through a task stack, carrying the entry's data under KEY_DATA.
 */
package org.cocos2dx.javascript.localNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.norvafen.empire88slots.R;

import org.cocos2dx.javascript.AppActivity;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Extra key for the payload handed to AppActivity;
     * NotificationScheduler.configureNotificationData reads it back.
     */
    public static final String KEY_DATA = "LNW_DATA";

    /**
     * Set at the start of each onReceive; the posting helpers rely on that assignment having
     * happened.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String data = intent.getStringExtra("localData");

        // When fromTag yields null, nothing is shown or re-armed.
        LocalNotification notification = LocalNotification.fromTag(data);

        if (notification != null) {
            // Foreground here only means AppActivity.getContext() is non-null; then the alert is
            // skipped, but a repeat is still scheduled.
            if (!isAppForeground()) {
                triggerNotification(context, notification);
            }

            // A positive repeatDelay or -1 re-arms. The next time is triggerTime plus a positive
            // repeatDelay, e.g. 1000 + 86400000 = 86401000, and for -1 plus triggerDelay.
            if ((notification.repeatDelay > 0) || (notification.repeatDelay == -1)) {
                notification.triggerTime = notification.triggerTime
                        + (notification.repeatDelay > 0 ? notification.repeatDelay : notification.triggerDelay);
                // Scheduling reuses notificationId as request code, so the updated tag replaces
                // the fired alarm's pending intent; repeatDelay 0 or any negative other than -1
                // stays one-shot.
                NotificationScheduler.scheduleLocalNotification(context, notification, 0);
            }
        }
    }

    private boolean isAppForeground() {
        if (AppActivity.getContext() != null) return true;
        return false;
    }

    private void triggerNotification(Context context, LocalNotification localNotification) {
        createNotificationChannel(localNotification.channelId);
        Notification notification = buildNotification(context, localNotification);
        notificationManager.notify(localNotification.notificationId, notification);
    }

    private void createNotificationChannel(String channelId) {
        // Below Android O there are no channels, so nothing is created and the notification is
        // posted without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            System.out.println("LOCAL NOTIFICATION: cannot triggerNotification version less than Oreo ");
            return;
        }
        // The channel id doubles as its visible name; creating an id that already exists doesn't
        // add a second channel.
        CharSequence name = channelId;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);
    }

    private Notification buildNotification(Context context, LocalNotification localNotification) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, localNotification.channelId).setContentTitle(localNotification.textTitle).setContentText(localNotification.textContent).setSmallIcon(localNotification.smallIcon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_onesignal_large_icon_default)).setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_ALL)//uses all default styles: vibration, lights, led and sound
                .setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(localNotification.textContent));

        Intent destinationIntent = new Intent(context, AppActivity.class);

        destinationIntent.putExtra(KEY_DATA, localNotification.data);


        // addParentStack places AppActivity's declared parent activities beneath it, so back
        // navigation after the tap follows them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(AppActivity.class);
        stackBuilder.addNextIntent(destinationIntent);
        PendingIntent pendingIntent = null;
        // Request code 0 is shared by all local notifications, so FLAG_UPDATE_CURRENT rewrites the
        // extras with the newest data; FLAG_IMMUTABLE is added from Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationBuilder.setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }
}
