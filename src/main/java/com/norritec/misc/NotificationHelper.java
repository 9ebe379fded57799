package com.norritec.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.norritec.gpsloggerlite.MainActivity;
import com.norritec.gpsloggerlite.R;

/**
 * Context wrapper that creates two notification channels and builds notifications for CHANNEL1_ID.
 */
public class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        // Channels exist only from Android O. On earlier versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
    }

    private NotificationCompat.Builder buildNotification(String title, String body, int id, String channel) {

        Intent intent = new Intent(this, MainActivity.class);

        // id also serves as the PendingIntent request code. FLAG_IMMUTABLE is required when
        // targeting Android 12 or later.
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), channel);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setColor(getResources().getColor(R.color.notify_bg_blue));
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(false);

        return builder;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannels() {
        // create first channel
        {
            // Creating a channel that already exists is allowed, so this can run on every
            // construction. Once a channel exists, later calls do not change its lights or
            // vibration settings.
            NotificationChannel androidChannel = new NotificationChannel("CHANNEL1_ID",
                    "CHANNEL1_NAME", NotificationManager.IMPORTANCE_DEFAULT);

            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.enableVibration(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            androidChannel.setLightColor(getResources().getColor(R.color.colorPrimary));
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(androidChannel);
        }

        // create second channel
        {
            NotificationChannel pushChannel = new NotificationChannel("CHANNEL2_ID",
                    "CHANNEL2_NAME", NotificationManager.IMPORTANCE_DEFAULT);

            // Sets whether notifications posted to this channel should display notification lights
            pushChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            pushChannel.enableVibration(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            pushChannel.setLightColor(getResources().getColor(R.color.colorPrimary));
            pushChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(pushChannel);
        }

    }


    /**
     * Always posts to CHANNEL1_ID with request code 1. CHANNEL2_ID is created but not used here.
     */
    public NotificationCompat.Builder createNotification(String title, String body) {
        NotificationCompat.Builder builder = buildNotification(title, body, 1, "CHANNEL1_ID");
        return builder;
    }

    /**
     * Fetched once and then cached.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Cancels posted notifications before deleting the channels. A later NotificationHelper
     * construction creates them again.
     */
    public void cancelAllNotifications() {
        getNotificationManager().cancelAll();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The field is non-null here because getNotificationManager ran just above.
            notificationManager.deleteNotificationChannel("CHANNEL1_ID");
            notificationManager.deleteNotificationChannel("CHANNEL2_ID");
        }

    }
}
