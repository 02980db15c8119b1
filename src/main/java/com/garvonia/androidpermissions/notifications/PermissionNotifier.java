/*
 * Builds and posts permission notifications on one fixed channel id, "android-permissions". The
 * constructor registers that channel on Android O and above before any notification is built,
 * because builders refer to it only by id. buildNotification assembles a big-text notification
 * that opens the given activity intent when tapped and fires a caller-supplied PendingIntent when
 * dismissed. show posts a finished notification under a tag and id.
 */
package com.garvonia.androidpermissions.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garvonia.androidpermissions.Strings;
import com.garvonia.androidpermissions.util.PermissionFlags;

public class PermissionNotifier {
    private final Context context;
    private final NotificationManager notificationManager;

    public PermissionNotifier(Context context) {
        this(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private PermissionNotifier(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
        // Creating the channel here makes sure it exists before buildNotification names it. The
        // platform allows creating the same channel id again on each construction.
        createChannel();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(Strings.notificationChannelName);
            NotificationChannel channel = new NotificationChannel("android-permissions", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public Notification buildNotification(String title, String message, int icon, Intent intent, PendingIntent pendingIntent) {
        // The message's hash code is the request code, so notifications with different text
        // usually get separate PendingIntents. The flags are FLAG_ONE_SHOT, plus FLAG_IMMUTABLE on
        // API 23 and above, added by PermissionFlags.
        PendingIntent activityPendingResult = PendingIntent.getActivity(context, message.hashCode(), intent, PermissionFlags.combineFlags(PendingIntent.FLAG_ONE_SHOT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "android-permissions")
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(0)
                .setSmallIcon(icon)
                .setContentIntent(activityPendingResult);
        // Swiping the notification away fires the caller's pendingIntent.
        builder.setDeleteIntent(pendingIntent);
        // BigTextStyle lets a long message expand past one line, and the title is repeated as the
        // expanded title.
        return new NotificationCompat.BigTextStyle(builder)
                .bigText(message)
                .setBigContentTitle(title)
                .build();
    }

    public void show(String tag, int id, Notification notification) {
        notificationManager.notify(tag, id, notification);
    }
}
