package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.navigation.Navigation;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J2: after the fade the splash routes a signed-in user by AdmCompleto. */
@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
    private MainActivity splashFor(boolean complete) throws Exception {
        String email = Backend.unique("spl") + "@test.com";
        Backend.createUser(email, "clave123",
                new JSONObject().put("Administrador", true).put("AdmCompleto", complete));
        ParseUser.logIn(email, "clave123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return activity;
    }

    @Test
    public void signedInUserGoesToRegisterOrDrawerByAdmCompleto() throws Exception {
        MainActivity incomplete = splashFor(false);
        assertEquals(R.id.registerFragment, Navigation.findNavController(incomplete, R.id.nav_host_fragment_main)
                .getCurrentDestination().getId());
        assertFalse(incomplete.isFinishing());

        MainActivity complete = splashFor(true);
        assertEquals(DrawerActivity.class.getName(),
                shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(complete.isFinishing());
    }
}
