/*
 * Schedules a daily broadcast alarm aimed at this receiver and, when it fires, builds and posts
 * the reminder notification. createNotificationChannel has to run before a notification can appear
 * on API 26 and later, because the builder names CHANNEL_ID. Otherwise setupAlarm and onReceive
 * are independent and share only the constants at the end. The alarm and the notification tap use
 * separate PendingIntents with their own request codes.
 */
package com.belrera.magic8ballshared;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * The daily reminder. setupAlarm sets it a day ahead on every resume, so it fires after a day
 * without the app; the alarm reaches onReceive, which posts the notification. A tap on it opens
 * the app with the switchToAskMe extra, and the ball answers.
 */
public class AlarmNotificationManager extends BroadcastReceiver {

    public static void createNotificationChannel() {
        MainActivity.logMessage("AlarmNotificationManager.createNotificationChannel()");
        // Channels exist only from API 26; on older versions the builder ignores the channel id,
        // so nothing is needed there.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            Context context = MainActivity.getInstance();
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not reset an importance the user may
            // have changed.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * The same request code replaces the alarm set before.
     */
    public static void setupAlarm(Context context) {
        MainActivity.logMessage("AlarmNotificationManager.setupAlarm()");
        // FLAG_IMMUTABLE is required from API 31, where every PendingIntent must declare its
        // mutability.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE,
            new Intent(context, AlarmNotificationManager.class),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and inexact delivery lets the system batch the alarm.
        // Example: a resume at 9:00 puts the first firing near 9:00 the next day, then about every
        // 24 hours.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public static boolean systemNotificationsEnabled() {
        // Reads through the activity instance, so that must exist; false when the user has turned
        // off the app's notifications.
        return NotificationManagerCompat.from(MainActivity.getInstance()).areNotificationsEnabled();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // SINGLE_TOP delivers the tap to a running activity through onNewIntent.
        Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openIntent.putExtra("com.belrera.magic8ball.switchToAskMe", 1);
        // FLAG_UPDATE_CURRENT puts the extra into an existing PendingIntent with the same request
        // code instead of keeping the old one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_REQUEST_CODE, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(context.getString(R.string.reminder_title))
            .setContentText(context.getString(R.string.reminder_text))
            .setContentIntent(contentIntent)
            .setAutoCancel(true);
        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes a new reminder replace one still showing rather than stack.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private static final String CHANNEL_ID = "daily_reminder";
    private static final int NOTIFICATION_ID = 1;
    private static final int ALARM_REQUEST_CODE = 80;
    private static final int NOTIFICATION_REQUEST_CODE = 81;
}
