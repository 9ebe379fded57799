/*
 * Registers two notification channels as soon as it is constructed and builds notifications for
 * the first one. The constructor creates "default" at default importance and "second" at high
 * importance, using a NotificationManager that is fetched lazily and cached. buildNotification
 * targets "default", so that channel already exists before any builder from this object is used.
 * NotificationChannel needs API 26, so instances may only be created on such devices.
 */
package com.norritec.misc;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.norritec.gpsloggerlite.R;

public class NotificationChannelHelper extends ContextWrapper {
    private NotificationManager notificationManager = null;


    @TargetApi(Build.VERSION_CODES.O)
    public NotificationChannelHelper(Context base) {
        super(base);
        NotificationChannel notificationChannel = new NotificationChannel(
                "default",getString(R.string.noti_channel_default),NotificationManager.IMPORTANCE_DEFAULT
        );
        notificationChannel.setLightColor(Color.GREEN);
        // Private hides the notification content on a secure lock screen; "second" below uses
        // public, which shows it.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(notificationChannel);

        NotificationChannel secondNotificationChannel = new NotificationChannel(
                "second",getString(R.string.noti_channel_second),NotificationManager.IMPORTANCE_HIGH
        );
        secondNotificationChannel.setLightColor(Color.BLUE);
        secondNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(secondNotificationChannel);

    }

    private NotificationManager getNotificationManager() {
        if (null == notificationManager)
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String message)
    {
        // setAutoCancel removes the notification when the user taps it.
        return new Notification.Builder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true);
    }

    private int getNotificationIcon() {
        return android.R.drawable.stat_notify_chat;
    }
}
