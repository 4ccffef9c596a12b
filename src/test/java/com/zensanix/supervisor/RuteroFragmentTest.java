/*
 * Tests RuteroFragment inside DrawerActivity against a live backend. Setup creates one server
 * advisor in a fresh zone, opens the drawer for that zone, pins twelve local advisors and
 * navigates to the fragment. It then waits until the adapter holds the eleven pinned advisors that
 * share the zone. The tests check the local Ciudad filter, the server fetch when the list is
 * scrolled to its end, the jump to CalendarFragment when a row is clicked, and that a rebound row
 * falls back to the placeholder photo.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;

import com.parse.ParseUser;

import app.adapters.UserAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Advisors of my Ciudad, local first, more from the server at the end; one opens the calendar. */
@RunWith(RobolectricTestRunner.class)
public class RuteroFragmentTest {
    private DrawerActivity activity;
    private RuteroFragment rutero;
    private final List<ParseUser> local = new ArrayList<>();

    /** More local advisors than the screen holds, so the list is not at its end yet. */
    @Before
    public void openRutero() throws Exception {
        String zone = Backend.unique("Zona ");
        Backend.createUser(Backend.unique("srv") + "@test.com", "clave123",
                new JSONObject().put("Ciudad", zone).put("nombre", "Asesor Servidor"));
        activity = DrawerActivityTest.open(zone);
        // Index 0 goes to the zone "Otra" as a control that must be filtered out. Indices 1 to 11
        // are the eleven advisors of this zone.
        for (int i = 0; i < 12; i++) {
            ParseUser user = new ParseUser();
            user.put("Ciudad", i == 0 ? "Otra" : zone);
            user.put("nombre", "Asesor Local " + i);
            user.pin();
            local.add(user);
        }
        // The advisors are pinned before navigating, so they are already in the local datastore
        // when the fragment first loads.
        rutero = DrawerActivityTest.go(activity, R.id.ruteroFragment, null);
        // subList(1, 12) covers indices 1 through 11, the in-zone advisors. The wait polls until
        // the adapter has loaded every one of them.
        Backend.waitFor("local advisors", () -> rutero.adapter.users.containsAll(local.subList(1, 12)));
    }

    @Test
    public void listsLocalAdvisorsOfMyCiudad() {
        // Two negatives are checked: the out-of-zone pin is excluded, and the server advisor is
        // absent because the list has not been scrolled to its end.
        assertFalse(rutero.adapter.users.contains(local.get(0)));
        assertFalse(names().contains("Asesor Servidor"));
    }

    @Test
    public void fetchesFromServerAtEndOfList() {
        // Scrolling to the last adapter position is the action this test uses to reach the end of
        // the list and start the server fetch.
        rutero.recyclerView.scrollToPosition(rutero.adapter.getItemCount() - 1);
        Backend.waitFor("server advisors", () -> names().contains("Asesor Servidor"));
        // The server's own, shorter list is not asked for again
        UserAdapter served = rutero.adapter;
        // Lets two seconds of wall time pass, capped at 4000 ms. The test then takes an unchanged
        // adapter instance as proof that no second fetch replaced it.
        long end = System.currentTimeMillis() + 2000;
        Backend.waitFor("settled", 4000, () -> System.currentTimeMillis() > end);
        assertSame(served, rutero.adapter);
    }

    @Test
    public void choosingAdvisorOpensCalendarForHim() {
        Backend.waitFor("rows", () -> rutero.recyclerView.getChildCount() > 0);
        // Kept before the click so the assertion compares identity with the exact ParseUser that
        // was bound to row 0.
        ParseUser chosen = rutero.adapter.users.get(0);
        rutero.recyclerView.getChildAt(0).performClick();
        CalendarFragment calendar = DrawerActivityTest.shown(activity, R.id.calendarFragment);
        assertSame(chosen, calendar.user);
    }

    @Test
    public void recycledRowDropsPreviousUsersPhoto() throws Exception {
        String id = Backend.createUser(Backend.unique("foto") + "@test.com", "clave123",
                new JSONObject().put("nombre", "Con Foto").put("foto", Backend.uploadPng("foto")));
        // Row 0 is replaced by a server user whose foto is an uploaded PNG, so binding it loads a
        // real bitmap rather than ic_profile.
        rutero.adapter.users.set(0, ParseUser.getQuery().get(id));
        UserAdapter.UserViewHolder row = rutero.adapter.createViewHolder(rutero.recyclerView, 0);
        rutero.adapter.bindViewHolder(row, 0);
        Backend.waitFor("photo", () -> row.photoView.getDrawable() instanceof BitmapDrawable
                && shadowOf(row.photoView.getDrawable()).getCreatedFromResId() != R.mipmap.ic_profile);
        // Rebinds the same holder to another position, then idles the main looper so any pending
        // image callback runs. Only after that is the placeholder checked.
        rutero.adapter.bindViewHolder(row, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_profile, shadowOf(row.photoView.getDrawable()).getCreatedFromResId());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ParseUser user : rutero.adapter.users) {
            names.add(user.getString("nombre"));
        }
        return names;
    }
}
