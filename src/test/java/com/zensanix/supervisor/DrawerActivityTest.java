/*
 * Robolectric tests for DrawerActivity, the home screen after login, plus package-visible static
 * helpers that other tests can reuse. shown() looks up, in the navigation graph, the fragment
 * class that belongs to a destination id. It then waits until the nav controller, the nav host's
 * primary fragment and that fragment's view all agree, and go() navigates first and then calls
 * shown(). One test walks every drawer item. The other toggles the Estado switch in the drawer
 * header and checks the value kept in the local datastore.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.FragmentNavigator;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home after login hosts mobile_navigation with a drawer and the Estado switch. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    static DrawerActivity open(String zone) throws Exception {
        // The sign-in comes first, so the activity starts with a logged-in admin of the given
        // zone.
        Backend.signInAdmin(zone);
        return Robolectric.buildActivity(DrawerActivity.class).setup().get();
    }

    /** The nav host's fragments. */
    static FragmentManager screens(DrawerActivity activity) {
        // Screens of the graph are children of the NavHost fragment, not of the activity's own
        // fragment manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
    }

    /** Waits until the graph shows destination and returns its fragment, view made. */
    static <T extends Fragment> T shown(DrawerActivity activity, int destination) {
        // The class name lets the wait tell the new screen from the previous one. A matching
        // destination id alone does not show that the fragment transaction has finished.
        String name = ((FragmentNavigator.Destination) activity.navController.getGraph().findNode(destination)).getClassName();
        Backend.waitFor("destination", () -> {
            Fragment shown = screens(activity).getPrimaryNavigationFragment();
            // All three checks must hold: the controller has switched, the primary fragment is of
            // the destination's class, and its view exists, so callers can look up views at once.
            return activity.navController.getCurrentDestination().getId() == destination && shown != null
                    && shown.getClass().getName().equals(name) && shown.getView() != null;
        });
        // The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns
        // the result.
        return (T) screens(activity).getPrimaryNavigationFragment();
    }

    static <T extends Fragment> T go(DrawerActivity activity, int destination, Bundle args) {
        activity.navController.navigate(destination, args);
        return shown(activity, destination);
    }

    @Test
    public void startsAtHomeAndDrawerItemsOpenTheirScreens() throws Exception {
        DrawerActivity activity = open(Backend.unique("Zona "));
        shown(activity, R.id.homeFragment);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        for (int item : new int[] {R.id.ruteroFragment, R.id.listaClientesFragment, R.id.visitasFragment,
                R.id.planificadosNoVisitadosFragment, R.id.homeFragment}) {
            // performIdentifierAction returns true only when the item was handled. homeFragment
            // comes last, so the loop also proves the way back to the start screen.
            assertTrue(drawer.getMenu().performIdentifierAction(item, 0));
            shown(activity, item);
        }
    }

    @Test
    public void switchShowsLocalEstadoAndStoresChange() throws Exception {
        ParseUser me = Backend.signInAdmin(Backend.unique("Zona "));
        // The Estado row is pinned with activo true before the activity is built, so the switch is
        // expected to start checked.
        ParseObject estado = new ParseObject("Estado");
        estado.put("User", me);
        estado.put("activo", true);
        estado.pin();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        SwitchMaterial switchEstado = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.switchEstado);
        Backend.waitFor("Estado shown", switchEstado::isChecked);

        // The click turns the switch off, and the stored activo must follow it to false.
        switchEstado.performClick();

        Backend.waitFor("Estado stored", () -> {
            try {
                // The check reads only the local datastore, where the stored state is expected.
                return !ParseQuery.getQuery("Estado").fromLocalDatastore().whereEqualTo("User", me)
                        .getFirst().getBoolean("activo");
            } catch (Exception e) {
                // getFirst throws a checked ParseException, which the lambda cannot pass on, so it
                // fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }
}
