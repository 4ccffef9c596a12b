/*
 * Robolectric tests of ClientesRuteroFragment, reached through the calendar. Each test makes a new
 * zone and advisor on the test server via Backend, pins clients to the local store and picks days.
 * It then checks the date list and its timed hiding, which clients are listed, next and back
 * navigation, leaving early, and that a recycled row shows only its own client's tick.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.adapters.RouteClientAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The chosen dates and the advisor's clients of my zone; next to the map, back to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class ClientesRuteroFragmentTest {

    static ParseUser advisor(String zone) throws Exception {
        String id = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123",
                new JSONObject().put("Ciudad", zone).put("nombre", "Asesor Uno"));
        // The user is made over REST and then fetched through the SDK with a blocking get, so the
        // test holds a ParseUser.
        return ParseUser.getQuery().get(id);
    }

    /** A client on the backend, downloaded to the local store as the client list does. */
    static ParseObject client(ParseUser advisor, String zone, String name, double latitude) throws Exception {
        // Longitude is fixed at -78.5; only latitude differs between clients.
        String id = Backend.create("Clientes", new JSONObject().put("Nombre", name).put("Direccion", "Calle " + name)
                .put("Zona", zone).put("Usuario", Backend.pointer("_User", advisor.getObjectId()))
                .put("Ubicacion", Backend.geoPoint(latitude, -78.5)));
        // include("Usuario") fetches the advisor's data with the client, so the pinned copy
        // carries it.
        ParseObject client = ParseQuery.getQuery("Clientes").include("Usuario").get(id);
        client.pin();
        return client;
    }

    static List<ParseObject> shownClients(ClientesRuteroFragment fragment, int count) {
        // Waits until the list has laid out exactly count rows, then reads those clients from the
        // adapter in row order.
        Backend.waitFor("client rows", () -> fragment.recyclerView.getChildCount() == count);
        ParseObject[] clients = new ParseObject[count];
        for (int i = 0; i < count; i++) {
            clients[i] = fragment.adapter.clients.get(i).client;
        }
        return Arrays.asList(clients);
    }

    @Test
    public void listsDatesAndAdvisorClientsOfMyZoneThenNextOpensMap() throws Exception {
        String zone = Backend.unique("Zona ");
        DrawerActivity activity = DrawerActivityTest.open(zone);
        ParseUser advisor = advisor(zone);
        // Only this client matches both the zone and the advisor; the next belongs to another zone
        // and the one after to the signed-in admin, so exactly one row is expected.
        ParseObject mine = client(advisor, zone, "Tienda Uno", -0.18);
        client(advisor, "Otra", "Tienda Otra Zona", -0.19);
        client(ParseUser.getCurrentUser(), zone, "Tienda de Otro", -0.20);

        ClientesRuteroFragment fragment = CalendarFragmentTest.chooseDays(activity, advisor,
                CalendarDay.from(2030, 2, 5), CalendarDay.from(2030, 10, 21));

        ListView dates = fragment.getView().findViewById(R.id.tvFechaProgramada);
        // CalendarDay.from(2030, 2, 5) is shown as "05-03-2030", the 0-based month 2 becoming 03.
        assertEquals("05-03-2030", dates.getAdapter().getItem(0));
        assertEquals("21-11-2030", dates.getAdapter().getItem(1));
        // Advances the fake clock by 3 seconds, after which the date list is expected hidden;
        // tapping txtFechas shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, dates.getVisibility());
        fragment.getView().findViewById(R.id.txtFechas).performClick();
        assertEquals(View.VISIBLE, dates.getVisibility());

        assertEquals(Arrays.asList(mine), shownClients(fragment, 1));
        // Ticking the only row's checkbox selects that client before next is pressed.
        fragment.recyclerView.getChildAt(0).findViewById(R.id.cbCliente).performClick();
        fragment.getView().findViewById(R.id.btnNext2).performClick();

        MapsRuteroFragment maps = DrawerActivityTest.shown(activity, R.id.mapsRuteroFragment);
        assertSame(advisor, maps.user);
        // The map receives the dates as formatted strings, and under "key" a list whose first
        // assignment holds the same client instance.
        assertEquals(Arrays.asList("05-03-2030", "21-11-2030"), maps.requireArguments().getSerializable("fechas"));
        assertSame(mine, ((List<app.model.ClientAssignment>) maps.requireArguments().getSerializable("key")).get(0).client);
    }

    @Test
    public void noClientsShowsAnimationAndNextAsksForOneBackGoesToCalendar() throws Exception {
        String zone = Backend.unique("Zona ");
        DrawerActivity activity = DrawerActivityTest.open(zone);
        ParseUser advisor = advisor(zone);
        ClientesRuteroFragment fragment = CalendarFragmentTest.chooseDays(activity, advisor, CalendarDay.from(2030, 0, 9));

        // A new advisor has no clients, so the empty animation is expected instead of rows.
        Backend.waitFor("empty animation", () -> fragment.emptyAnimation.getVisibility() == View.VISIBLE);
        fragment.getView().findViewById(R.id.btnNext2).performClick();
        assertEquals(activity.getString(R.string.debe_elegir_un_cliente), ShadowToast.getTextOfLatestToast());

        // Back must return to the calendar still holding the same advisor.
        fragment.getView().findViewById(R.id.btnBack2).performClick();
        CalendarFragment calendar = DrawerActivityTest.shown(activity, R.id.calendarFragment);
        assertSame(advisor, calendar.user);
    }

    @Test
    public void leavingBeforeDatesHideKeepsAppRunning() throws Exception {
        DrawerActivity activity = DrawerActivityTest.open(Backend.unique("Zona "));
        CalendarFragmentTest.chooseDays(activity, ParseUser.getCurrentUser(), CalendarDay.from(2030, 0, 9));
        // Back is pressed before the 3-second hide runs; the following idleFor then runs that
        // delayed work with the fragment gone, and the test passes if nothing throws.
        activity.getOnBackPressedDispatcher().onBackPressed();
        DrawerActivityTest.shown(activity, R.id.calendarFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A row recycled for another client shows that client's tick, and the selection stays what is ticked. */
    @Test
    public void recycledRowShowsItsOwnClientsTick() throws Exception {
        String zone = Backend.unique("Zona ");
        DrawerActivity activity = DrawerActivityTest.open(zone);
        ParseUser advisor = advisor(zone);
        client(advisor, zone, "Tienda Uno", -0.18);
        client(advisor, zone, "Tienda Dos", -0.19);
        ClientesRuteroFragment fragment = CalendarFragmentTest.chooseDays(activity, advisor, CalendarDay.from(2030, 0, 9));
        List<ParseObject> shown = shownClients(fragment, 2);

        // One holder is created and bound directly to different positions, copying what
        // RecyclerView does when it reuses a row.
        RouteClientAdapter.RouteClientViewHolder row = fragment.adapter.createViewHolder(fragment.recyclerView, 0);
        fragment.adapter.bindViewHolder(row, 0);
        row.checkBox.performClick();
        // After ticking client 0, rebinding the holder to client 1 must show it unticked; binding
        // back to 0 must show it ticked again.
        fragment.adapter.bindViewHolder(row, 1);
        assertFalse(row.checkBox.isChecked());
        fragment.adapter.bindViewHolder(row, 0);
        assertTrue(row.checkBox.isChecked());
        // Only the client actually ticked is in the selection, once.
        assertEquals(1, fragment.adapter.selected.size());
        assertSame(shown.get(0), fragment.adapter.selected.get(0).client);
    }
}
