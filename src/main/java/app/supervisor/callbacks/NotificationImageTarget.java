package app.supervisor.callbacks;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import b.h.d.i_2;
import b.h.d.m;

import c.c.a.q.h.c_2;
import c.c.a.q.i.b_2;

import com.zensanix.supervisor.PushNotificactionReciever;
import com.zensanix.supervisor.R;

/**
 * Builds and posts a notification from the loaded bitmap, with the title and PendingIntent given
 * at construction.
 */
public class NotificationImageTarget extends c_2 {
    public final String title;
    public final Context context;
    public final PendingIntent intent;

    public NotificationImageTarget(PushNotificactionReciever pushNotificactionReciever, Context context, String title, PendingIntent pIntent) {
        super();
        this.context = context;
        this.title = title;
        this.intent = pIntent;
    }

    @Override
    public void f(Object resource, b_2 transition) {
        Bitmap profile = (Bitmap) resource;
        i_2 notificationBuilder = new i_2(this.context, "1981");
        notificationBuilder.u.icon = R.drawable.ic_home;
        notificationBuilder.e(this.title);
        notificationBuilder.d(this.context.getString(R.string.push_text));
        notificationBuilder.c(true);
        notificationBuilder.f(profile);
        notificationBuilder.f = intent;
        notificationBuilder.i = 0;
        m notificationManagerCompat = new m(this.context);
        Notification notification = notificationBuilder.a();
        Bundle extras = notification.extras;
        // Side-channel notifications are queued to the side channel handler instead of posted directly
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            // Both branches use the fixed id 112, so a newer notification replaces the one already
            // shown instead of adding another.
            m.a_2 notifyTask = new m.a_2(notificationManagerCompat.a_5.getPackageName(), 112, null, notification);
            synchronized (m.f) {
                // The handler is created once under the lock on m.f and then reused for every
                // later notification.
                if (m.g == null) {
                    m.g = new m.c_2(notificationManagerCompat.a_5.getApplicationContext());
                }
                m.g.c_4.obtainMessage(0, notifyTask).sendToTarget();
            }
            notificationManagerCompat.b_4.cancel(null, 112);
        } else {
            notificationManagerCompat.b_4.notify(null, 112, notification);
        }
    }

    @Override
    public void i(Drawable placeholder) {
    }
}
