/*
 * Robolectric tests for the ClientesSingle page. open() signs in an admin for a fresh zone,
 * creates a Clientes row on the backend, fetches it back as a ParseObject and starts the activity
 * with it in the "cliente" extra, and every test begins there. The tests then read the page's text
 * views and its map markers, check that the location permission is requested when it is missing,
 * and drive the fab's edit dialog through a save that succeeds and one that fails because the
 * server session has ended. clientId links the row open() created to the server check in the edit
 * test.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One client's page with its map marker, and its edit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ClientesSingleTest {
    /**
     * Object id of the row made by the latest open() call. Each test calls open() once, so it
     * names that test's client.
     */
    private String clientId;

    /** Opens the page with the intent the client list builds. */
    private ClientesSingle open() throws Exception {
        Backend.signInAdmin(Backend.unique("Zona "));
        // Values are stored upper-case, and the edit test types lower-case text and expects
        // upper-case back. 19.5, -99.25 is the position the marker test expects.
        clientId = Backend.create("Clientes", new JSONObject().put("Nombre", "TIENDA SOL").put("Direccion", "CALLE 1")
                .put("Telefono", "111").put("Contacto", "Rosa").put("Ultima_Visita", "01-02-2024")
                .put("Ubicacion", Backend.geoPoint(19.5, -99.25)));
        // The row is read back through ParseQuery, so the extra carries a saved object with its id
        // and fields rather than a new local object.
        ParseObject client = ParseQuery.getQuery("Clientes").get(clientId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientesSingle.class).putExtra("cliente", client);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(ClientesSingle.class, intent).setup().get();
    }

    /**
     * getMapAsync hands over the map in a callback, so a one-element array carries it out of the
     * lambda. The wait holds the test until the callback has run, and the result is every marker
     * on that map.
     */
    private static List<Marker> markers(ClientesSingle activity) {
        GoogleMap[] map = new GoogleMap[1];
        activity.mapFragment.getMapAsync(m -> map[0] = m);
        Backend.waitFor("map", () -> map[0] != null);
        return map[0].getMarkers();
    }

    private static String text(ClientesSingle activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsClientAndMarkerAtUbicacionWithLocationPermission() throws Exception {
        // The grant is made before open() because the page decides, while it starts, whether it
        // may place the client's marker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClientesSingle activity = open();

        assertEquals("TIENDA SOL", text(activity, R.id.tvNombreClienteS));
        // The four fields are joined with spaces, so a single assertion shows all of them when any
        // one differs.
        assertEquals("CALLE 1 111 Rosa 01-02-2024", text(activity, R.id.tvDireccionClienteS) + " "
                + text(activity, R.id.tvTelefonoS) + " " + text(activity, R.id.tvContactoS) + " "
                + text(activity, R.id.tvUltimaVisitaS));
        List<Marker> markers = markers(activity);
        assertEquals(1, markers.size());
        assertEquals(new LatLng(19.5, -99.25), markers.get(0).getPosition());
        assertEquals("TIENDA SOL", markers.get(0).getTitle());
    }

    @Test
    public void withoutLocationPermissionAsksForItAndPlacesNoMarker() throws Exception {
        // No permission is granted here, so the page starts without ACCESS_FINE_LOCATION.
        ClientesSingle activity = open();

        assertTrue(markers(activity).isEmpty());
        // The first entry of the activity's last permission request must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void editDialogSavesClientOnBackendAndUpdatesPage() throws Exception {
        ClientesSingle activity = open();
        activity.findViewById(R.id.fab).performClick();
        // The fab's dialog is the newest AlertDialog that Robolectric has recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etCliente)).setText("tienda luna");
        ((EditText) dialog.findViewById(R.id.etDireccion)).setText("avenida 5");
        ((EditText) dialog.findViewById(R.id.etTelefono)).setText("555");
        // The positive button starts the save. The lower-case input must come back upper-case on
        // the page and on the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The save finishes asynchronously, so the views are read only after the guardado toast
        // has appeared.
        Backend.waitFor("guardado", () -> activity.getString(R.string.guardado).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TIENDA LUNA AVENIDA 5 555", text(activity, R.id.tvNombreClienteS) + " "
                + text(activity, R.id.tvDireccionClienteS) + " " + text(activity, R.id.tvTelefonoS));
        // Reading through the REST path classes/Clientes/<id> checks what the server stored, not
        // what the app holds locally.
        JSONObject saved = Backend.request("GET", "classes/Clientes/" + clientId, null);
        assertEquals("TIENDA LUNA AVENIDA 5 555", saved.getString("Nombre") + " " + saved.getString("Direccion")
                + " " + saved.getString("Telefono"));
        // A successful save also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedSaveTellsUserAndRevertsClientToShownData() throws Exception {
        ClientesSingle activity = open();
        // The session ends on the server: the save fails
        Backend.endSession();
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etCliente)).setText("tienda luna");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A failed save shows the algo_salio_mal toast instead of guardado.
        Backend.waitFor("error", () -> activity.getString(R.string.algo_salio_mal).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TIENDA SOL", text(activity, R.id.tvNombreClienteS));
        // Both the shown name and the in-memory client keep the old value, so a later edit starts
        // from what the page displays.
        assertEquals("TIENDA SOL", activity.client.getString("Nombre"));
    }
}
