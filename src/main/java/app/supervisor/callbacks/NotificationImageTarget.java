/*
 * Receives a bitmap loaded by Glide and posts a notification on channel 1981 with that bitmap as
 * its large icon. The notification carries the stored title, a fixed text string and the stored
 * pending intent. The receiver passed to the constructor is not kept. Only onResourceReady posts
 * anything, so a load that never delivers a bitmap shows no notification.
 */
package app.supervisor.callbacks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.zensanix.supervisor.PushNotificactionReciever;
import com.zensanix.supervisor.R;

public class NotificationImageTarget extends CustomTarget<Bitmap> {
    public final String title;
    public final Context context;
    public final PendingIntent pendingIntent;

    public NotificationImageTarget(PushNotificactionReciever pushNotificactionReciever, Context context, String title, PendingIntent pendingIntent) {
        super();
        this.context = context;
        this.title = title;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap profile = resource;
        // The channel id given here must match the channel created below, since on Android O and
        // later a notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, "1981");
        notificationBuilder.setSmallIcon(R.drawable.ic_home);
        notificationBuilder.setContentTitle(this.title);
        notificationBuilder.setContentText(this.context.getString(R.string.push_text));
        // Auto-cancel removes the notification once the user taps it and the pending intent is
        // sent.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLargeIcon(profile);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this.context);
        // Channel "1981" is made here, where it is posted on; only "1982" is made elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not replace it or reset the
            // user's settings for it, so repeating this for every notification leaves one channel.
            notificationManagerCompat.createNotificationChannel(new NotificationChannel("1981",
                    this.context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = notificationBuilder.build();
        // The fixed id 112 makes a newer notification replace the one already shown.
        notificationManagerCompat.notify(112, notification);
    }

    /**
     * This target keeps no reference to the bitmap, so there is nothing to release when Glide
     * clears the load.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
