/*
 * Simulates Parse push delivery by broadcasting the receive action with a com.parse.Data JSON that
 * carries an alert and a user id. It then inspects what the app posts through the shadowed
 * NotificationManager. The checks cover the notification id 112 and channel "1981", the title
 * taken from the alert, the large icon taken from the user's photo, and the content intent that
 * opens UserLocationActivity for that user.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

/** The push Parse delivers shows a notification that opens the advisor's page. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificactionRecieverTest {
    /**
     * setPackage limits the broadcast to this app's receivers; the payload is the JSON string
     * under com.parse.Data.
     */
    private static void push(Context app, String alert, String user) throws Exception {
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("alert", alert).put("user", user).toString()));
    }

    @Test
    public void pushShowsNotificationOpeningUserLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String id = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123",
                new JSONObject().put("nombre", "Ana").put("foto", Backend.uploadPng("foto")));

        push(app, "Ana llegó", id);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after asynchronous work, so the test polls instead of
        // asserting at once.
        Backend.waitFor("notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getNotification(112);
        assertEquals("1981", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("1981"));
        assertEquals("Ana llegó", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UserLocationActivity.class.getName(), open.getComponent().getClassName());
        // The ParseUser extra must be the pushed user, matched by object id.
        assertEquals(id, ((ParseUser) open.getParcelableExtra("usuario")).getObjectId());
    }

    @Test
    public void laterPushForUserWithoutPhotoShowsAndOpensThatUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(app, "Ana llegó", Backend.createUser(Backend.unique("ase") + "@test.com", "clave123",
                new JSONObject().put("nombre", "Ana").put("foto", Backend.uploadPng("foto"))));
        Backend.waitFor("first notification", () -> shadowOf(nm).size() == 1);
        String luis = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123", new JSONObject().put("nombre", "Luis"));
        push(app, "Luis llegó", luis);

        // The second push reuses id 112 and replaces the first, so the count stays at 1 and only
        // the changed title shows that it arrived.
        Backend.waitFor("second notification", () -> "Luis llegó".equals(
                shadowOf(nm).getNotification(112).extras.getString(Notification.EXTRA_TITLE)));
        Notification n = shadowOf(nm).getNotification(112);
        // Luis has no foto, so no large icon is set.
        assertNull(n.getLargeIcon());
        assertEquals(luis, ((ParseUser) shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("usuario")).getObjectId());
    }
}
