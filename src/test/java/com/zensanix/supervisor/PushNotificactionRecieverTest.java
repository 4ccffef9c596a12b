package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21-J22: the push Parse delivers shows a notification that opens the advisor's page. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificactionRecieverTest {
    @Test
    public void pushShowsNotificationOpeningUserLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String id = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123",
                new JSONObject().put("nombre", "Ana").put("foto", Backend.uploadPng("foto")));

        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("alert", "Ana llegó").put("user", id).toString()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.waitFor("notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getNotification(112);
        assertEquals("1981", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("1981"));
        assertEquals("Ana llegó", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UserLocationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((ParseUser) open.getParcelableExtra("usuario")).getObjectId());
    }
}
