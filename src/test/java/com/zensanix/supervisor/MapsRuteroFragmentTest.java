/*
 * Tests the route map screen reached after choosing an advisor, days and clients. openMap uses
 * helpers from DrawerActivityTest, ClientesRuteroFragmentTest and CalendarFragmentTest to create
 * an advisor with two located clients in a unique zone. It then chooses 5 and 6 March 2030, ticks
 * both clients, presses next and waits for the GoogleMap. The tests check the markers, route and
 * dates, the Rutero rows written on save, the choices after saving, the back button, saving before
 * the map is ready, and a client without a location. reopen navigates again with the current
 * arguments to get a screen whose map is not yet delivered.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The chosen clients on the map, the route saved as Rutero rows, home / another route / back. */
@RunWith(RobolectricTestRunner.class)
public class MapsRuteroFragmentTest {
    private DrawerActivity activity;
    private ParseUser advisor;
    private List<ParseObject> clients;
    private MapsRuteroFragment maps;
    private GoogleMap map;

    /** Two clients of an advisor chosen for two days, through the calendar and the client list. */
    @Before
    public void openMap() throws Exception {
        String zone = Backend.unique("Zona ");
        activity = DrawerActivityTest.open(zone);
        advisor = ClientesRuteroFragmentTest.advisor(zone);
        ClientesRuteroFragmentTest.client(advisor, zone, Backend.unique("Tienda "), -0.18);
        ClientesRuteroFragmentTest.client(advisor, zone, Backend.unique("Tienda "), -0.19);
        // Months here are zero-based: (2030, 2, 5) is 5 March 2030, which the screen shows as
        // "05-03-2030".
        ClientesRuteroFragment list = CalendarFragmentTest.chooseDays(activity, advisor,
                CalendarDay.from(2030, 2, 5), CalendarDay.from(2030, 2, 6));
        // The marker and route checks compare by index with this list, in the order the clients
        // are shown.
        clients = ClientesRuteroFragmentTest.shownClients(list, 2);
        list.recyclerView.getChildAt(0).findViewById(R.id.cbCliente).performClick();
        list.recyclerView.getChildAt(1).findViewById(R.id.cbCliente).performClick();
        list.getView().findViewById(R.id.btnNext2).performClick();
        maps = DrawerActivityTest.shown(activity, R.id.mapsRuteroFragment);
        maps.mapFragment.getMapAsync(googleMap -> map = googleMap);
        // getMapAsync hands the map over through a callback, so setup waits until the callback has
        // set map.
        Backend.waitFor("map", () -> map != null);
    }

    @Test
    public void drawsRouteAndMarkerPerClientAndListsDates() {
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // One route point per chosen client, in the same order as the markers and at each client's
        // Ubicacion.
        assertEquals(2, points.size());
        assertEquals(2, map.getMarkers().size());
        for (int i = 0; i < 2; i++) {
            Marker marker = map.getMarkers().get(i);
            assertEquals(clients.get(i).getString("Nombre"), marker.getTitle());
            assertEquals(clients.get(i).getString("Direccion"), marker.getSnippet());
            assertEquals(clients.get(i).getParseGeoPoint("Ubicacion").getLatitude(), marker.getPosition().latitude, 1e-9);
            assertEquals(marker.getPosition(), points.get(i));
        }
        assertEquals(activity.getColor(R.color.colorAccent), map.getPolylines().get(0).getColor());
        ListView dates = maps.getView().findViewById(R.id.tvFechaProgramada);
        // Item 1 is the second chosen day, 6 March, in dd-MM-yyyy form.
        assertEquals("06-03-2030", dates.getAdapter().getItem(1));
    }

    @Test
    public void saveStoresRuteroPerClientAndDateThenHomeClearsBackStack() throws Exception {
        maps.getView().findViewById(R.id.btnSaveRutero).performClick();

        JSONObject where = new JSONObject().put("UsuarioPointer", Backend.pointer("_User", advisor.getObjectId()));
        // Two clients times two days gives four rows; this wait is given 30000 ms.
        Backend.waitFor("Rutero rows", 30000, () -> {
            try {
                return Backend.find("Rutero", where).length() == 4;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Set<String> rows = new HashSet<>();
        JSONArray found = Backend.find("Rutero", where);
        for (int i = 0; i < 4; i++) {
            JSONObject row = found.getJSONObject(i);
            ParseObject client = ParseObject.createWithoutData("Clientes", row.getJSONObject("ClientePointer").getString("objectId"));
            assertTrue(clients.contains(client));
            assertEquals("Asesor Uno", row.getString("User"));
            assertEquals(client.getString("Nombre"), row.getString("Cliente"));
            assertEquals(client.getParseGeoPoint("Ubicacion").getLatitude(), row.getJSONObject("Coord_Actividad").getDouble("latitude"), 1e-9);
            assertTrue(Arrays.asList("05-03-2030", "06-03-2030").contains(row.getString("checkIn_Fecha")));
            // Keying by client id plus date and then expecting four distinct keys rules out a
            // duplicated pair hiding a missing one.
            rows.add(client.getObjectId() + row.getString("checkIn_Fecha"));
        }
        assertEquals(4, rows.size());

        // The negative button of the dialog shown after saving returns to home with an empty back
        // stack; the next test uses the positive button, which opens the advisors screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DrawerActivityTest.shown(activity, R.id.homeFragment);
        assertEquals(0, DrawerActivityTest.screens(activity).getBackStackEntryCount());
    }

    @Test
    public void anotherRouteOpensAdvisors() {
        maps.getView().findViewById(R.id.btnSaveRutero).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerActivityTest.shown(activity, R.id.ruteroFragment);
    }

    @Test
    public void backReturnsToClientsWithDatesAndUser() {
        maps.getView().findViewById(R.id.btnBack).performClick();
        ClientesRuteroFragment list = DrawerActivityTest.shown(activity, R.id.clientesRuteroFragment);
        // The same ParseUser instance and both dates are handed back, so the client list can be
        // rebuilt for the same choice.
        assertSame(advisor, list.user);
        assertEquals(Arrays.asList("05-03-2030", "06-03-2030"), list.fechas);
    }

    /** Waits for the Rutero rows of the advisor. */
    private JSONArray rutero(int count) throws Exception {
        JSONObject where = new JSONObject().put("UsuarioPointer", Backend.pointer("_User", advisor.getObjectId()));
        Backend.waitFor("Rutero rows", 30000, () -> {
            try {
                return Backend.find("Rutero", where).length() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return Backend.find("Rutero", where);
    }

    /** The map screen opened again for the same choice, before its map is ready. */
    private MapsRuteroFragment reopen() {
        // Navigating with the same arguments gives a new screen whose map is not delivered yet;
        // executePendingTransactions makes it the current fragment at once, so its view can be
        // used.
        activity.navController.navigate(R.id.mapsRuteroFragment, maps.requireArguments());
        DrawerActivityTest.screens(activity).executePendingTransactions();
        return (MapsRuteroFragment) DrawerActivityTest.screens(activity).getPrimaryNavigationFragment();
    }

    /** Save tapped before the map is ready still stores a row per client and date. */
    @Test
    public void saveBeforeMapIsReadyStoresRutero() throws Exception {
        reopen().getView().findViewById(R.id.btnSaveRutero).performClick();
        rutero(4);
    }

    /** A chosen client without a location gets no marker; the others, the dates and the saved rows stay. */
    @Test
    public void clientWithoutLocationLeavesOthersDrawnAndSaved() throws Exception {
        // The Delete operation removes Ubicacion on the server, and fetch refreshes the local
        // client to match before the screen is reopened.
        Backend.request("PUT", "classes/Clientes/" + clients.get(0).getObjectId(),
                new JSONObject().put("Ubicacion", new JSONObject().put("__op", "Delete")));
        clients.get(0).fetch();
        map = null;
        maps = reopen();
        maps.mapFragment.getMapAsync(googleMap -> map = googleMap);
        Backend.waitFor("map", () -> map != null);
        assertEquals(1, map.getMarkers().size());
        assertEquals(clients.get(1).getString("Nombre"), map.getMarkers().get(0).getTitle());
        assertEquals(2, ((ListView) maps.getView().findViewById(R.id.tvFechaProgramada)).getAdapter().getCount());

        maps.getView().findViewById(R.id.btnSaveRutero).performClick();
        JSONArray rows = rutero(4);
        for (int i = 0; i < 4; i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean first = row.getString("Cliente").equals(clients.get(0).getString("Nombre"));
            // Only the client without a location has rows without Coord_Actividad, yet it still
            // gets one row per date, so four rows in all.
            assertEquals(first, !row.has("Coord_Actividad"));
        }
    }
}
