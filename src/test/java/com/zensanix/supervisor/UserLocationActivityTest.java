/*
 * Drives UserLocationActivity end to end against the backend. Setup signs in an administrator for
 * a fresh zone and creates the advisor Ana with a photo. Each test then seeds Clientes, Rutero,
 * Gestion or Locations rows pointing at her before open() starts the activity with her ParseUser
 * as the usuario extra. Helpers read text views, wait for a real bitmap, pick a day through the
 * DatePickerDialog and read the dialog that follows, and keep sending Locations rows until the
 * camera follows. The tests cover the header statistics, live tracking across pause and resume, a
 * day's visits with distance, replay and reset, and a one-visit day.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The advisor's page opened from the push notification. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationActivityTest {
    private String zone;
    private String advisorId;
    private ActivityController<UserLocationActivity> controller;
    private UserLocationActivity activity;

    @Before
    public void advisorWithData() throws Exception {
        zone = Backend.unique("Zona ");
        Backend.signInAdmin(zone);
        advisorId = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123",
                new JSONObject().put("nombre", "Ana").put("Ciudad", zone).put("foto", Backend.uploadPng("foto")));
    }

    /**
     * Builds the Usuario pointer that ties Clientes and Gestion rows to the advisor. Each call
     * returns a new object, so callers can add their own fields to it.
     */
    private JSONObject advisor() throws Exception {
        return new JSONObject().put("Usuario", Backend.pointer("_User", advisorId));
    }

    /**
     * Locations rows use a differently named pointer, usuarioPointer. Longitude is fixed at -78.5,
     * so only latitude tells positions apart, and latitude is all the camera checks compare.
     */
    private void location(double lat) throws Exception {
        Backend.create("Locations", new JSONObject().put("usuarioPointer", Backend.pointer("_User", advisorId))
                .put("location", Backend.geoPoint(lat, -78.5)));
    }

    private void open() throws Exception {
        // The advisor is fetched from the server, so the extra carries a saved ParseUser holding
        // her fields.
        ParseUser user = ParseUser.getQuery().get(advisorId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLocationActivity.class).putExtra("usuario", user);
        controller = Robolectric.buildActivity(UserLocationActivity.class, intent).setup();
        activity = controller.get();
        // open() returns only once activity.map has been set, because every test reads the map
        // right afterwards.
        Backend.waitFor("map", () -> activity.map != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's photo, not the placeholder, is in the image view. */
    private void photoShown(int id) {
        ImageView view = activity.findViewById(id);
        Backend.waitFor("photo", () -> view.getDrawable() instanceof BitmapDrawable
                && shadowOf(view.getDrawable()).getCreatedFromResId() != R.mipmap.ic_profile);
    }

    /**
     * Remembers the picker as the latest dialog, then waits for a different dialog to replace it:
     * the dialog that reports the day's query result. Its title is returned.
     */
    private String dialogAfterPicking(int year, int month0, int day) {
        pickDay(year, month0, day);
        Dialog picker = ShadowDialog.getLatestDialog();
        Backend.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != picker);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    private LatLng camera() {
        return activity.map.getCameraPosition().target;
    }

    /** Creates Locations rows until the LiveQuery event moves the camera there (the socket connects first). */
    private void liveMoveTo(double lat) throws Exception {
        // A one-element array lets the lambda update when the next row is due. Starting at 0 makes
        // the first poll create a row at once.
        long[] next = {0};
        Backend.waitFor("live move", 20000, () -> {
            if (camera().latitude == lat) return true;
            // A new row is sent at most every 2000 ms until the camera latitude matches or 20000
            // ms run out. Rows created before the live subscription is up are simply followed by
            // later ones.
            if (System.currentTimeMillis() > next[0]) {
                try {
                    location(lat);
                } catch (Exception e) {
                    // The lambda cannot throw checked exceptions, so a failed create is rethrown
                    // as AssertionError to fail the test.
                    throw new AssertionError(e);
                }
                next[0] = System.currentTimeMillis() + 2000;
            }
            return false;
        });
    }

    @Test
    public void headerAndStatisticsCountTheBackend() throws Exception {
        // The date is formatted as dd-MM-yyyy, the form checkIn_Fecha holds. This makes the four
        // Rutero rows below fall on today and the 01-01-2001 row fall outside it.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        JSONObject now = new JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().toString());
        for (int i = 0; i < 5; i++) Backend.create("Clientes", advisor());
        for (int i = 0; i < 4; i++) {
            Backend.create("Rutero", new JSONObject().put("UsuarioPointer", Backend.pointer("_User", advisorId))
                    .put("checkIn_Fecha", today));
        }
        Backend.create("Rutero", new JSONObject().put("UsuarioPointer", Backend.pointer("_User", advisorId))
                .put("checkIn_Fecha", "01-01-2001"));
        String[][] gestion = {{"cliente", "Venta"}, {"cliente", "Cliente cerrado"}, {"cliente", "Cobro"}, {"lunch", "Almuerzo"}};
        for (String[] g : gestion) {
            Backend.create("Gestion", advisor().put("Tipo", g[0]).put("Gestion", g[1]).put("checkIn_Date", now));
        }

        open();

        // The header shows nombre in upper case: "Ana" is expected as "ANA".
        assertEquals("ANA", text(R.id.tvNombre));
        assertTrue(text(R.id.tvEmail).startsWith("ase"));
        photoShown(R.id.imProf);
        // The statistics arrive asynchronously. The test waits for tvVistaNoexitosa to read 1 and
        // then reads the other counters directly.
        Backend.waitFor("stats", () -> text(R.id.tvVistaNoexitosa).equals("1"));
        assertEquals("5", text(R.id.tvPanel));
        assertEquals("4", text(R.id.tvPlaneados));
        assertEquals("3", text(R.id.tvAtendidos));
        assertEquals("2", text(R.id.tvVisitados));
        assertEquals("50%", text(R.id.tvEficiencia));
        assertEquals("3", text(R.id.tvImproductivos));
    }

    @Test
    public void mapShowsLastLocationFollowsNewOnesAndClientsUntilLeft() throws Exception {
        // Two rows are created in order, -0.10 then -0.20. The camera must settle on the later
        // one, -0.20.
        for (double lat : new double[] {-0.10, -0.20}) {
            location(lat);
        }
        Backend.create("Clientes", advisor().put("Zona", zone).put("Nombre", "Tienda Sol")
                .put("Direccion", "Av. 1").put("Ubicacion", Backend.geoPoint(-0.3, -78.4)));
        // The zone's Clientes are queried with Usuario included and pinned, so they are in the
        // local datastore before the activity opens.
        ParseObject.pinAll(new ParseQuery<>("Clientes").whereEqualTo("Zona", zone).include("Usuario").find());

        open();

        Backend.waitFor("last location", () -> camera().latitude == -0.20);
        // Zoom is compared with a delta of 0, so only exactly 19 passes.
        assertEquals(19f, activity.map.getCameraPosition().zoom, 0);
        photoShown(R.id.imPinPic);
        Backend.waitFor("client marker", () -> !activity.map.getMarkers().isEmpty());
        Marker client = activity.map.getMarkers().get(0);
        assertEquals("Tienda Sol", client.getTitle());
        assertEquals("Av. 1", client.getSnippet());

        liveMoveTo(-0.30);
        // After a live move, the pin image must be built from ic_pin_pic_green.
        assertEquals(R.drawable.ic_pin_pic_green, shadowOf(activity.pinImage.getDrawable()).getCreatedFromResId());

        // While paused, a row at -0.40 is created. The looper is then idled 100 times with 20 ms
        // sleeps, about two seconds of wall time, so that any event that did arrive would have
        // reached the main thread. The camera must still read -0.30.
        controller.pause();
        location(-0.40);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(-0.30, camera().latitude, 0);
        // Back on the screen the live position follows again
        controller.resume();
        liveMoveTo(-0.50);
    }

    /**
     * Finds a visit by its title, so the icon and snippet checks do not depend on marker order.
     */
    private static Marker visit(List<Marker> markers, int i) {
        for (Marker marker : markers) {
            if (("Visita " + i).equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker for Visita " + i);
    }

    /**
     * Clicking imCalendario must leave a DatePickerDialog as the latest dialog. month0 is
     * zero-based as in Calendar, so (2001, 0, 3) means 3 January 2001.
     */
    private void pickDay(int year, int month0, int day) {
        activity.findViewById(R.id.imCalendario).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void dayRouteShowsVisitsRouteReplayAndReset() throws Exception {
        // Visits 0 to 3 fall three days back, in the same dd-MM-yyyy form. Visits 4 to 7 fall on
        // 03-01-2001, which is picked later.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        String fecha = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day.getTime());
        String[] tipos = {"cliente", "lunch", "oficina", "banco"};
        for (int i = 0; i < 8; i++) {
            // tipos[i % 4] gives each day one cliente, one lunch, one oficina and one banco visit.
            // Visit i sits at latitude 0.02 * i, so the first day's visits are at 0, 0.02, 0.04
            // and 0.06.
            Backend.create("Gestion", advisor().put("checkIn_Fecha", i < 4 ? fecha : "03-01-2001").put("Tipo", tipos[i % 4])
                    .put("Cliente", "Visita " + i).put("hora_checkIn", "0" + (8 + i) + ":00")
                    .put("hora_checkOut", "0" + (8 + i) + ":30").put("Gestion", "Venta").put("Monto_Desc", "10")
                    .put("Coord_Actividad", Backend.geoPoint(0.02 * i, -78.5)));
        }
        open();

        pickDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        Backend.waitFor("visits", () -> activity.map.getMarkers().size() == 4);
        // The day's rows come in the server's order; the route runs through them in that order
        List<Marker> visits = activity.map.getMarkers();
        // Longitudes are all equal, so each leg is the latitude gap in radians times 6371009 m.
        // Each 0.02 degree gap is about 2223.9 m, giving about 6671.7 m over three legs.
        double metres = 0;
        for (int i = 1; i < 4; i++) {
            metres += Math.toRadians(Math.abs(visits.get(i).getPosition().latitude
                    - visits.get(i - 1).getPosition().latitude)) * 6371009.0;
        }
        // Math.round returns a long, so dividing by 1000 truncates: 6672 becomes 6, and the text
        // "6 Km." is expected.
        String km = Math.round(metres) / 1000 + " Km.";
        Backend.waitFor("route", () -> text(R.id.kilometros).equals(km));
        // Visit 1 is the lunch and visit 3 the banco, since i % 4 indexes tipos.
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.marker_almuerzo_visitado), visit(visits, 1).getIcon());
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.marker_banco_visitado), visit(visits, 3).getIcon());
        // Built from visit 0: Tipo cliente, check-in 08:00, check-out 08:30, Gestion Venta,
        // Monto_Desc 10.
        assertEquals("Cliente Entrada: 08:00, Salida: 08:30, Actividad realizada: Venta, Descripción: 10",
                visit(visits, 0).getSnippet());
        assertEquals(1, activity.map.getPolylines().size());
        activity.map.clickMarker(visit(visits, 2));
        AlertDialog tapped = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Visita 2", shadowOf(tapped).getTitle().toString());
        tapped.dismiss();

        // Replay adds a fifth, moving marker. After 300 ms its latitude must lie strictly between
        // visits 0 and 1, which places it mid first leg.
        activity.animationImage.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(5, activity.map.getMarkers().size());
        LatLng moving = activity.map.getMarkers().get(4).getPosition();
        double from = visits.get(0).getPosition().latitude;
        double to = visits.get(1).getPosition().latitude;
        assertTrue(moving.latitude > Math.min(from, to) && moving.latitude < Math.max(from, to));
        // After three more seconds the moving marker is gone and a second polyline holds the
        // trail. Its last point must sit within 1e-3 of the last visit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, activity.map.getMarkers().size());
        List<LatLng> trail = activity.map.getPolylines().get(1).getPoints();
        // The last frame may land a few ms past the leg's 400 ms, a hair beyond the visit; legs are 0.02 apart
        assertEquals(visits.get(3).getPosition().latitude, trail.get(trail.size() - 1).latitude, 1e-3);
        assertFalse(activity.animating);
        // Another day's replay starts its trail at that day's first visit
        pickDay(2001, 0, 3);
        // Waits until the new day shows four markers and just one polyline before starting its
        // replay.
        Backend.waitFor("other day", () -> activity.map.getMarkers().size() == 4 && activity.map.getPolylines().size() == 1);
        activity.animationImage.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Compares the trail's first point with the first of visitMarkers for the newly picked
        // day.
        assertEquals(activity.visitMarkers.get(0).getPosition(), activity.map.getPolylines().get(1).getPoints().get(0));

        // Reset must empty the map, show pinUserLayout again, and let live moves drive the camera
        // once more.
        activity.resetImage.performClick();
        assertTrue(activity.map.getMarkers().isEmpty() && activity.map.getPolylines().isEmpty());
        assertEquals(View.VISIBLE, activity.pinUserLayout.getVisibility());
        liveMoveTo(-0.5);

        // 1 January 2001 has no Gestion rows, so the result dialog must carry sin_clientes and the
        // distance must read "0".
        assertEquals(activity.getString(R.string.sin_clientes), dialogAfterPicking(2001, 0, 1));
        assertEquals("0", text(R.id.kilometros));
        // The session ends on the server: the day's query fails
        Backend.endSession();
        assertEquals(activity.getString(R.string.oops), dialogAfterPicking(2001, 0, 1));
    }

    @Test
    public void dayWithOneVisitShowsItWithoutRouteOrReplay() throws Exception {
        // A single visit, on 02-01-2001.
        Backend.create("Gestion", advisor().put("checkIn_Fecha", "02-01-2001").put("Tipo", "cliente")
                .put("Cliente", "Visita").put("Coord_Actividad", Backend.geoPoint(0.1, -78.5)));
        open();

        pickDay(2001, 0, 2);
        Backend.waitFor("visit", () -> activity.map.getMarkers().size() == 1);
        // One second is idled before and after the replay click. With one visit, no moving marker
        // and no polyline may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.animationImage.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activity.map.getMarkers().size());
        assertTrue(activity.map.getPolylines().isEmpty());
    }
}
