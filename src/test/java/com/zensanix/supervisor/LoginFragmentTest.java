package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hootsuite.nachos.NachoTextView;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

/** J7: sign in by role against the backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private MainActivity activity;

    @Before
    public void openLogin() {
        ParseUser.logOut();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private void signIn(String email, String password, String zone) {
        ((EditText) activity.findViewById(R.id.edEmailLogin)).setText(email);
        ((EditText) activity.findViewById(R.id.edPasswordLogin)).setText(password);
        ((NachoTextView) activity.findViewById(R.id.edZonas)).setText(Collections.singletonList(zone));
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void completeAdministratorOpensDrawerWithZoneSaved() throws Exception {
        String email = Backend.unique("adm") + "@test.com";
        String zone = Backend.unique("Zona ");
        String id = Backend.createUser(email, "clave123",
                new JSONObject().put("Administrador", true).put("AdmCompleto", true));

        signIn(email, "clave123", zone);

        Backend.waitFor("drawer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Backend.waitFor("Ciudad saved", () -> {
            try {
                return zone.equals(Backend.request("GET", "users/" + id, null).optString("Ciudad"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void nonAdministratorIsLoggedOutWithDialog() throws Exception {
        String email = Backend.unique("ase") + "@test.com";
        Backend.createUser(email, "clave123", new JSONObject().put("Administrador", false));

        signIn(email, "clave123", "Zona Norte");

        Backend.waitFor("dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
        assertNull(ParseUser.getCurrentUser());
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }
}
