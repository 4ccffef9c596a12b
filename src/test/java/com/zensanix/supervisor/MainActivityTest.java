/*
 * Starts MainActivity with nobody signed in and checks the splash. At first the logo is visible
 * and the action bar is hidden. After the main looper is advanced by 1100 ms, the navigation host
 * is on the login destination, the e-mail field exists and the action bar is shown again.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher hosts the login graph; the splash routes by session. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void splashShowsLogoThenLoginWhenNobodySignedIn() {
        ParseUser.logOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View logo = activity.findViewById(R.id.logo);
        assertNotNull(logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertFalse(((AppCompatActivity) activity).getSupportActionBar().isShowing());

        // The splash's delayed step runs only when the main looper's clock is advanced; 1100 ms is
        // enough for it here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(R.id.loginFragment, Navigation.findNavController(activity, R.id.nav_host_fragment_main)
                .getCurrentDestination().getId());
        assertNotNull(activity.findViewById(R.id.edEmailLogin));
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
