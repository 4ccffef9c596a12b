/*
 * Drives RegistroActividadesFragment inside DrawerActivity under Robolectric, against the backend
 * and the Parse local datastore. signIn makes a complete administrator for a fresh zone and pins
 * the four visit-state objects and Estado that the screen reads on start. open builds the activity
 * and waits for the fragment's map, and fix feeds GPS fixes through the shadowed LocationManager.
 * Most work is asynchronous, so tests poll with until, reading the local store through local and
 * stateOpen and the backend through Backend.find with mine. The tests cover location tracking,
 * permission flows, restoring open records, client check-in and check-out, lunch, bank and office
 * records, notes, photos, and the upload of today's closed records.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zhihu.matisse.ui.MatisseActivity;

import common.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** RegistroActividadesFragment, the home destination of DrawerActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegistroActividadesFragmentTest {
    /**
     * Requested together in this order; one test asserts the exact array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The values PackageManager uses for granted (0) and denied (-1), one for each entry of
     * LOCATION.
     */
    private static final int[] GRANTED = {0, 0};
    private static final int[] DENIED = {-1, -1};
    /**
     * Reset by signIn; a second call switches the test to a new user and zone.
     */
    private String zone;
    private ParseUser user;
    private DrawerActivity activity;
    private RegistroActividadesFragment fragment;
    /**
     * Starts at construction and grows by 6000 ms per fix, so each simulated fix is 6 s newer than
     * the one before.
     */
    private long fixTime = System.currentTimeMillis();

    /**
     * Lets a polled condition throw the checked exceptions of Parse and JSON calls.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Any exception is rethrown as an AssertionError carrying the cause, so a failing query ends
     * the wait as a test failure.
     */
    private static void until(String what, Check check) {
        Backend.waitFor(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A signed-in complete administrator with the five local state objects login pins. */
    private void signIn(String openState, boolean activo) throws Exception {
        String email = Backend.unique("sup") + "@test.com";
        zone = Backend.unique("Zona ");
        Backend.createUser(email, "clave123", new JSONObject().put("Administrador", true)
                .put("AdmCompleto", true).put("Ciudad", zone).put("nombre", "Ana"));
        user = ParseUser.logIn(email, "clave123");
        // Only the state named openState is flagged open; null leaves all four closed.
        for (String state : new String[]{"EstadoVisita", "Almuerzo", "Banco", "Oficina"}) {
            ParseObject o = new ParseObject(state);
            o.put("User", user);
            o.put("visitaAbierta", state.equals(openState));
            o.pin();
        }
        // Estado holds the activo flag, which the restore test sets to false.
        ParseObject estado = new ParseObject("Estado");
        estado.put("User", user);
        estado.put("activo", activo);
        estado.pin();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void open() {
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        fragment = (RegistroActividadesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // The map arrives asynchronously; tests touch fragment.mapa only after this wait.
        Backend.waitFor("map", () -> fragment.mapa != null);
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(fixTime += 6000);
        // Idling the main looper after simulateLocation delivers the fix to listeners before the
        // call returns.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Asserts the latest dialog's title, so a press never lands on a different dialog.
     */
    private static AlertDialog dialog(int title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void press(int title, int button) {
        dialog(title).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All local objects of the class, across users.
     */
    private static List<ParseObject> local(String className) throws ParseException {
        return ParseQuery.getQuery(className).fromLocalDatastore().find();
    }

    /**
     * Reads the first local state object of the current user; getFirst throws when there is none.
     */
    private boolean stateOpen(String state) throws ParseException {
        return ParseQuery.getQuery(state).fromLocalDatastore().whereEqualTo("User", user).getFirst()
                .getBoolean("visitaAbierta");
    }

    /**
     * Query JSON matching the key to a pointer at the current user.
     */
    private JSONObject mine(String key) throws Exception {
        return new JSONObject().put(key, Backend.pointer("_User", user.getObjectId()));
    }

    /**
     * Returns the first marker with exactly this title, or null.
     */
    private Marker marker(String title) {
        for (Marker m : fragment.mapa.getMarkers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    /** A zone client on the backend, pinned locally as the app keeps them. */
    private ParseObject client(String name, String zona, double lat) throws Exception {
        JSONObject fields = new JSONObject().put("Nombre", name).put("Direccion", "Calle 1").put("Zona", zona)
                .put("Usuario", Backend.pointer("_User", user.getObjectId()));
        // A latitude of 0 leaves the client without Ubicacion; the longitude is always -74.08.
        if (lat != 0) {
            fields.put("Ubicacion", Backend.geoPoint(lat, -74.08));
        }
        // Fetched before pinning so the local copy carries every backend field.
        ParseObject client = ParseObject.createWithoutData("Clientes", Backend.create("Clientes", fields));
        client.fetch();
        client.pin();
        return client;
    }

    /** A record of today (unlike other users' ones) pinned locally, open or closed on checkOut. */
    private ParseObject gestion(String className, String tipo, String name, String checkOut) throws ParseException {
        ParseObject o = new ParseObject(className);
        o.put("Usuario", user);
        o.put("Coord_Actividad", new ParseGeoPoint(4.6, -74.08));
        o.put("checkIn_Fecha", Utils.currentDate());
        o.put("hora_checkIn", "08:00");
        o.put("Cliente", "");
        o.put("Descripcion", zone);
        o.put("Tipo", tipo);
        o.put("Gestion", name);
        // A null checkOut means still open: hora_checkOut is the sin_definir text and there is no
        // checkOut_Fecha. Otherwise the string is the checkout date, with 09:00 as the time.
        o.put("hora_checkOut", checkOut == null ? str(R.string.sin_definir) : "09:00");
        if (checkOut != null) {
            o.put("checkOut_Fecha", checkOut);
        }
        o.pin();
        return o;
    }

    @Test
    public void eachFixStoresALocationAndMovesTheCamera() throws Exception {
        signIn(null, true);
        grant(LOCATION);
        // A fix exists before opening, so the fragment stores it as the last location.
        fix(4.60, -74.08);
        open();
        until("last location stored", () -> Backend.find("Locations", mine("usuarioPointer")).length() == 1);

        fix(4.61, -74.09);
        until("update stored", () -> Backend.find("Locations", mine("usuarioPointer")).length() == 2);
        // The camera follows the latest fix at zoom 15.
        assertEquals(new LatLng(4.61, -74.09), fragment.mapa.getCameraPosition().target);
        assertEquals(15f, fragment.mapa.getCameraPosition().zoom, 0f);
    }

    /** The platform's answer to the activity's last permission request. */
    private void answer(boolean rationale, int[] results) {
        // Sets the rationale for every permission the activity last asked for, then dispatches the
        // result under the permission-request key with that request's code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        for (String permission : asked.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The next activity started, past the platform's permission requests. */
    private Intent nextStarted() {
        // Permission requests are also recorded as started activities, so they are skipped to
        // reach the real launch.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void withoutPermissionExplainsThenSettingsThenTracksOnGrant() throws Exception {
        signIn(null, true);
        open();
        // Without permission, opening asks for both location permissions.
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(true, DENIED);
        // A denial with rationale shows the location rationale dialog, whose negative button is
        // pressed.
        press(R.string.permisiTitleLoc, AlertDialog.BUTTON_NEGATIVE);
        // A denial without rationale means blocked, so Settings opens on this app's details page.
        answer(false, DENIED);
        Intent started = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());

        // A new activity; once granted, the next fix is stored.
        open();
        grant(LOCATION);
        answer(false, GRANTED);
        fix(4.62, -74.07);
        until("fix stored", () -> Backend.find("Locations", mine("usuarioPointer")).length() == 1);
    }

    @Test
    public void restoreFollowsEstadoAndReopensOpenRecords() throws Exception {
        // Lunch is flagged open and Estado is inactive. The open lunch record should come back as
        // a marker, and the closed bank record as the visited bank icon titled Visita a Banco.
        signIn("Almuerzo", false);
        grant(LOCATION);
        gestion("Gestion", "lunch", "*Almuerzo", null);
        gestion("Gestion", "banco", "Banco", Utils.currentDate());
        open();
        until("open lunch", () -> marker("*Almuerzo") != null);
        // The resting layout replaces the main content, only the lunch checkout is offered, and
        // the zone-client toggle stays hidden.
        assertEquals(View.VISIBLE, view(R.id.ltResting).getVisibility());
        assertEquals(View.GONE, view(R.id.fmContenido).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.visitaAlmuerzoOut).getVisibility());
        assertEquals(View.GONE, view(R.id.visitaCliente).getVisibility());
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.marker_banco_visitado),
                marker("Visita a Banco").getIcon());
        assertEquals(View.GONE, view(R.id.ClientesCercanos).getVisibility());

        // A visit flagged open whose record is gone: the initial screen, the flag cleared.
        signIn("EstadoVisita", true);
        open();
        // No open visit record exists for this user, so the EstadoVisita flag is cleared and the
        // initial buttons return.
        until("flag cleared", () -> !stateOpen("EstadoVisita"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.ltResting).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.visitaCliente).getVisibility());
        assertEquals(View.GONE, view(R.id.visitaClienteOut).getVisibility());
    }

    @Test
    public void toggleShowsAndHidesZoneClients() throws Exception {
        signIn(null, true);
        // Only the two zone clients with a point should be shown; the client without Ubicacion and
        // the client of another zone should not.
        client("Tienda Uno", zone, 4.60);
        client("Tienda Dos", zone, 4.70);
        client("Sin Punto", zone, 0);
        client("Ajena", Backend.unique("Zona "), 4.60);
        open();
        until("toggle", () -> view(R.id.ClientesCercanos).getVisibility() == View.VISIBLE);
        view(R.id.ClientesCercanos).performClick();
        List<String> titles = new ArrayList<>();
        for (Marker m : fragment.mapa.getMarkers()) {
            titles.add(m.getTitle());
            assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_clie), m.getIcon());
        }
        // Sorted because marker order is not asserted.
        titles.sort(null);
        assertEquals(Arrays.asList("Tienda Dos", "Tienda Uno"), titles);
        view(R.id.ClientesCercanos).performClick();
        // A second click removes every marker.
        assertTrue(fragment.mapa.getMarkers().isEmpty());
    }

    @Test
    public void checkInPinsTheVisitOfTheNearbyClient() throws Exception {
        signIn(null, true);
        grant(LOCATION);
        // Seen from 4.60, Cerca is 0.0004 degrees away, about 44 m, and Lejos 0.003 degrees, about
        // 334 m; Ajena is nearer still but in another zone.
        ParseObject near = client("Tienda Cerca", zone, 4.6004);
        client("Tienda Lejos", zone, 4.6030);
        client("Tienda Ajena", Backend.unique("Zona "), 4.6001);
        // From 4.65, about 5.5 km from all of them, no client is nearby, so the
        // sin_cliente_cercanos dialog appears.
        fix(4.65, -74.08);
        open();
        until("located", () -> fragment.mapa.getCameraPosition().zoom == 15f);
        view(R.id.visitaCliente).performClick();
        until("none nearby", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(R.string.sin_cliente_cercanos, AlertDialog.BUTTON_POSITIVE);

        fix(4.60, -74.08);
        view(R.id.visitaCliente).performClick();
        until("client marker", () -> marker("Visita a Tienda Cerca") != null);
        // Only Tienda Cerca qualifies from 4.60, so the nearby radius lies between about 44 m and
        // 334 m.
        assertEquals(1, fragment.mapa.getMarkers().size());
        fragment.mapa.clickMarker(marker("Visita a Tienda Cerca"));
        // Confirming the client pins a GestionPorCerrar and flags EstadoVisita open.
        press(R.string.seleccion_cliente, AlertDialog.BUTTON_POSITIVE);
        until("visit pinned", () -> local("GestionPorCerrar").size() == 1 && stateOpen("EstadoVisita"));
        ParseObject visit = local("GestionPorCerrar").get(0);
        assertEquals(user.getObjectId(), visit.getParseUser("Usuario").getObjectId());
        // The visit's coordinates are the client's Ubicacion, not the device fix.
        assertEquals(near.getParseGeoPoint("Ubicacion"), visit.getParseGeoPoint("Coord_Actividad"));
        // Pairs of field name and expected value, checked in steps of two.
        String[] fields = {"checkIn_Fecha", Utils.currentDate(), "Cliente", "Tienda Cerca", "Tipo", "cliente", "Monto_Desc", "",
                "Gestion", str(R.string.actividad_sin_definir), "Descripcion", "Visita a Tienda Cerca",
                "hora_checkOut", str(R.string.sin_definir), "Zona", zone};
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i], fields[i + 1], visit.getString(fields[i]));
        }
        assertNotNull(visit.getDate("checkIn_Date"));
        assertTrue(visit.getString("hora_checkIn").matches("\\d\\d:\\d\\d"));
        assertEquals(near.getObjectId(), visit.getParseObject("ClientePointer").getObjectId());
        // The client's Ultima_Visita is set to today.
        until("last visit", () -> Utils.currentDate().equals(near.getString("Ultima_Visita")));
        until("open layout", () -> view(R.id.visitaClienteOut).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.btnCamara).getVisibility());
    }

    @Test
    public void checkOutOpensTheFormAndItsOkEndsTheVisit() throws Exception {
        signIn("EstadoVisita", true);
        grant(LOCATION);
        // An open visit pinned with EstadoVisita flagged, as after a check-in.
        ParseObject visit = gestion("GestionPorCerrar", "cliente", str(R.string.actividad_sin_definir), null);
        open();
        until("open visit", () -> marker(str(R.string.actividad_sin_definir)) != null
                && view(R.id.btnNotas).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.visitaClienteOut).getVisibility());
        view(R.id.visitaClienteOut).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormularioVisita.class.getName(), form.getComponent().getClassName());
        // The form receives the same pinned visit object.
        assertSame(visit, form.getParcelableExtra("cliente"));

        // An OK from the form ends the visit: the success dialog shows, the flag is cleared and
        // the initial layout returns.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent());
        dialog(R.string.visita_exito);
        until("visit closed", () -> !stateOpen("EstadoVisita") && view(R.id.visitaCliente).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.visitaClienteOut).getVisibility());
        assertEquals(View.GONE, view(R.id.btnCamara).getVisibility());
    }

    /** The view made again (detached and attached) and its map not yet ready. */
    private void recreateView() {
        // commitNow runs each transaction at once, destroying and rebuilding the view; the new map
        // comes asynchronously, so mapa is null right after.
        androidx.fragment.app.FragmentManager manager = fragment.getParentFragmentManager();
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        assertNull(fragment.mapa);
    }

    @Test
    public void beforeTheRecreatedViewsMapIsReadyOpenRecordsLoadAndTheFormEndsTheVisit() throws Exception {
        signIn("EstadoVisita", true);
        grant(LOCATION);
        ParseObject visit = gestion("GestionPorCerrar", "cliente", str(R.string.actividad_sin_definir), null);
        open();
        until("open visit", () -> marker(str(R.string.actividad_sin_definir)) != null);
        view(R.id.visitaClienteOut).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        recreateView();
        // The local store can answer before the map is ready, as on a device.
        fragment.onAlmuerzoConsultado(gestion("Gestion", "lunch", "*Almuerzo", null), null);
        fragment.onBancoConsultado(gestion("Gestion", "banco", "*Banco", null), null);
        fragment.onOficinaConsultada(gestion("Gestion", "oficina", "*Oficina", null), null);
        visit.unpin(); // as the form does before its OK
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent());
        until("visit closed", () -> !stateOpen("EstadoVisita") && view(R.id.visitaCliente).getVisibility() == View.VISIBLE);
        dialog(R.string.visita_exito);
    }

    @Test
    public void lunchBankAndOfficeOpenAndClose() throws Exception {
        signIn(null, true);
        grant(LOCATION);
        fix(4.60, -74.08);
        open();
        until("located", () -> fragment.mapa.getCameraPosition().zoom == 15f);
        checkInOut(R.id.visitaAlmuerzo, R.string.almuerzo_title, R.id.visitaAlmuerzoOut, R.string.cerrarAlmuerzo,
                "Almuerzo", "lunch", "Almuerzo");
        checkInOut(R.id.visitaBanco, R.string.banco_title, R.id.visitaBancoOut, R.string.cerrarBanco,
                "Banco", "banco", "Banco");
        // The office record is saved with the lowercase name oficina, unlike lunch and bank.
        checkInOut(R.id.visitaOficina, R.string.oficina_title, R.id.visitaOficinaOut, R.string.cerrarOficina,
                "Oficina", "oficina", "oficina");
    }

    private void checkInOut(int in, int inTitle, int out, int outTitle, String state, String tipo, String closed)
            throws Exception {
        // Each kind opens from its button and confirm dialog. It then shows a marker titled with
        // an asterisk and the state name, flags the state open and offers checkout.
        view(in).performClick();
        press(inTitle, AlertDialog.BUTTON_POSITIVE);
        until(tipo + " open", () -> marker("*" + state) != null && view(out).getVisibility() == View.VISIBLE
                && stateOpen(state));
        view(out).performClick();
        press(outTitle, AlertDialog.BUTTON_POSITIVE);
        // The closed record on the backend must carry this user, the kind, the closed name,
        // today's checkout date, the name Ana under User and a defined checkout time, where $ne
        // excludes the sin_definir text.
        JSONObject where = mine("Usuario").put("Tipo", tipo).put("Gestion", closed).put("checkOut_Fecha", Utils.currentDate())
                .put("User", "Ana").put("hora_checkOut", new JSONObject().put("$ne", str(R.string.sin_definir)));
        until(tipo + " saved", () -> Backend.find("Gestion", where).length() == 1);
        // Closing clears the flag and brings back the check-in button.
        until(tipo + " closed", () -> !stateOpen(state) && view(in).getVisibility() == View.VISIBLE);
        dialog(R.string.visita_exito);
    }

    @Test
    public void notesDialogSavesClearsAndClosesKeepingOneNote() throws Exception {
        signIn(null, true);
        open();
        // The text the dialog should show on opening: empty at first, then the last saved note.
        String stored = "";
        for (String text : new String[]{"Llamar al cliente", "Traer catalogo"}) {
            view(R.id.btnNotas).performClick();
            AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
            EditText field = notes.findViewById(R.id.etNota);
            // Copied to an effectively final local for use in the lambda.
            String shown = stored;
            until("stored note shown", () -> shown.equals(field.getText().toString()));
            field.setText(text);
            notes.findViewById(R.id.btn_save).performClick();
            // Saving replaces the note instead of adding one, so exactly one Notas object holds
            // the newest text.
            until("one note", () -> local("Notas").size() == 1 && text.equals(local("Notas").get(0).getString("nota")));
            until("toast", () -> str(R.string.guardado_nota).equals(ShadowToast.getTextOfLatestToast()));
            // Borrar clears only the field; the saved note is shown again on the next opening.
            notes.findViewById(R.id.btn_borrar).performClick();
            assertEquals("", field.getText().toString());
            notes.findViewById(R.id.btn_cerrar).performClick();
            assertFalse(notes.isShowing());
            stored = text;
        }
    }

    @Test
    public void photosAskPermissionThenPickerThenPinOnConfirm() throws Exception {
        signIn(null, true);
        grant(LOCATION);
        open();
        view(R.id.btnCamara).performClick();
        // Pressing the negative button of the explanation dialog is followed by the request for
        // camera and storage.
        press(R.string.permisiTitle, AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        grant(asked.requestedPermissions);
        answer(false, GRANTED);
        Intent picker = nextStarted();
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());

        ArrayList<Uri> chosen = new ArrayList<>(Arrays.asList(Uri.parse("content://media/external/images/media/7"),
                Uri.parse("content://media/external/images/media/8")));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
        // Nothing is pinned until the save dialog is confirmed.
        assertTrue(local("FotografiasPrevias").isEmpty());
        press(R.string.guardarFotos, AlertDialog.BUTTON_POSITIVE);
        until("photos pinned", () -> local("FotografiasPrevias").size() == 2);
        List<String> uris = new ArrayList<>();
        for (ParseObject photo : local("FotografiasPrevias")) {
            uris.add(photo.getString("foto"));
        }
        uris.sort(null);
        // Each chosen URI is pinned as a string under foto.
        assertEquals(Arrays.asList(chosen.get(0).toString(), chosen.get(1).toString()), uris);
        assertEquals(str(R.string.fotos_guardadas), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadSendsTodaysClosedRecordsOnce() throws Exception {
        signIn(null, true);
        open();
        // Two records closed today and one dated 2020.
        gestion("Gestion", "lunch", "Almuerzo", Utils.currentDate());
        gestion("Gestion", "banco", "Banco", Utils.currentDate());
        gestion("Gestion", "oficina", "oficina", "01-01-2020");
        for (int upload = 0; upload < 2; upload++) {
            // Reset so the awaited toast comes from this upload.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(R.id.action_download);
            until("toast", () -> str(R.string.lista_visistas_actualizada).equals(ShadowToast.getTextOfLatestToast()));
            until("uploaded", () -> Backend.find("Gestion", mine("Usuario")).length() >= 2);
            // Waits a further 3 s, polling with a 4 s limit, so any late saves would show in the
            // counts.
            long end = System.currentTimeMillis() + 3000;
            Backend.waitFor("settled", 4000, () -> System.currentTimeMillis() > end);
            // After both rounds there is still exactly one lunch and one bank, so today's closed
            // records are sent once; the 2020 office record is never sent.
            assertEquals(1, Backend.find("Gestion", mine("Usuario").put("Tipo", "lunch")).length());
            assertEquals(1, Backend.find("Gestion", mine("Usuario").put("Tipo", "banco")).length());
            assertEquals(0, Backend.find("Gestion", mine("Usuario").put("Tipo", "oficina")).length());
        }
    }
}
