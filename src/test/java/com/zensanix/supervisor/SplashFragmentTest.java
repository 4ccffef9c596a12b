/*
 * Checks where the splash sends a signed-in administrator. signedIn creates a backend user with
 * Administrador true and the given AdmCompleto, logs in, then sets up MainActivity. splashFor then
 * advances the main looper 1100 ms of virtual time. An incomplete profile must end on
 * registerFragment inside MainActivity, while a complete one starts DrawerActivity and finishes
 * MainActivity. Destroying the activity before the delay must route nowhere, and stopping it must
 * defer routing until it is restarted.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** After the fade the splash routes a signed-in user by AdmCompleto. */
@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
    private ActivityController<MainActivity> signedIn(boolean complete) throws Exception {
        String email = Backend.unique("spl") + "@test.com";
        Backend.createUser(email, "clave123",
                new JSONObject().put("Administrador", true).put("AdmCompleto", complete));
        // Logging in before the activity is built means the splash already finds a current user
        // when it starts.
        ParseUser.logIn(email, "clave123");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity splashFor(boolean complete) throws Exception {
        MainActivity activity = signedIn(complete).get();
        // Runs every task the splash posted within the first 1100 ms of virtual time, then hands
        // the activity back for the routing checks.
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

    @Test
    public void closingWithinTheDelayRoutesNowhereAndLeavingRoutesOnReturn() throws Exception {
        // Pause, stop and destroy all run before the looper moves, so any delayed task meets a
        // destroyed activity. The check is that no next activity is recorded.
        ActivityController<MainActivity> closed = signedIn(true).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());

        // This activity is only stopped, not destroyed, while the first 1100 ms pass. The second
        // 1100 ms after restart and resume is what must bring it to registerFragment.
        ActivityController<MainActivity> left = signedIn(false).pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        left.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(R.id.registerFragment, Navigation.findNavController(left.get(), R.id.nav_host_fragment_main)
                .getCurrentDestination().getId());
    }
}
