/*
 * Drives the clients list screen inside DrawerActivity against the backend. makeClients creates an
 * advisor and its Clientes rows. pin copies the chosen zones' rows, with their Usuario, into the
 * Parse local datastore. open reaches the screen through the drawer, and waitRows waits until the
 * adapter count and the laid-out children both match. Each test signs in an administrator for a
 * unique zone, so only the rows it made match that zone, and covers one of: listing local rows,
 * the download action, search and colour filter, missing advisor data, or a failed download.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The zone's clients list, its search and traffic-light filters, the download, a row's page. */
@RunWith(RobolectricTestRunner.class)
public class ListaClientesFragmentTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own zone name and sees
     * only the clients it created.
     */
    private final String zone = Backend.unique("Zona ");
    private DrawerActivity activity;

    /** Makes an advisor with a photo and one client of it in the zone per name/colour pair. */
    private static void makeClients(String zone, String advisor, String... nameColour) throws Exception {
        String userId = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123",
                new JSONObject().put("nombre", advisor).put("foto", Backend.uploadPng("asesor")));
        // nameColour is read in pairs, a name followed by its Semaforo value; for example ("Tienda
        // Sol", "rojo", "Bodega Luna", "verde") makes two clients. An odd-length array reads past
        // its end on the last pair.
        for (int i = 0; i < nameColour.length; i += 2) {
            Backend.create("Clientes", new JSONObject().put("Nombre", nameColour[i]).put("Semaforo", nameColour[i + 1])
                    .put("Zona", zone).put("Direccion", "Calle 1").put("Usuario", Backend.pointer("_User", userId)));
        }
    }

    private static void pin(String... zones) throws Exception {
        // include("Usuario") fetches each client's advisor with it, so the pinned rows carry the
        // advisor's name and photo locally; the last test pins without it and expects nothing
        // listed.
        ParseObject.pinAll(ParseQuery.getQuery("Clientes").whereContainedIn("Zona", Arrays.asList(zones)).include("Usuario").find());
    }

    private RecyclerView open() {
        activity = Backend.openDrawerAt(R.id.listaClientesFragment);
        return activity.findViewById(R.id.listaClientes);
    }

    private void waitRows(RecyclerView list, int rows) {
        // Both counts are checked because the adapter can already report the right count before
        // the RecyclerView has laid out the children the assertions then read.
        Backend.waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    @Test
    public void showsLocalClientsOfMyZoneWithAdvisorAndOpensOne() throws Exception {
        Backend.signInAdmin(zone);
        makeClients(zone, "ana", "Tienda Sol", "rojo", "Bodega Luna", "verde");
        String other = Backend.unique("Otra ");
        makeClients(other, "luis", "Ajeno", "rojo");
        // The other zone's client is pinned too, so expecting exactly two rows shows that the
        // screen lists only the signed-in zone's local clients.
        pin(zone, other);

        RecyclerView list = open();
        waitRows(list, 2);

        // The advisor name is shown upper-cased: "ana" is expected as "ANA".
        assertEquals("ANA", ((TextView) list.getChildAt(0).findViewById(R.id.tvNombreAsesor)).getText().toString());
        list.getChildAt(1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClientesSingle.class.getName(), page.getComponent().getClassName());
        assertEquals(((ParseObject) page.getParcelableExtra("cliente")).getString("Nombre"),
                ((TextView) list.getChildAt(1).findViewById(R.id.tvNombreCliente)).getText().toString());

        // Leaving the screen is expected to detach the adapter from the list.
        activity.onBackPressed();
        Backend.waitFor("adapter detached", () -> list.getAdapter() == null);
    }

    @Test
    public void downloadPinsZoneClientsAndRefreshesList() throws Exception {
        Backend.signInAdmin(zone);
        makeClients(zone, "pedro", "Kiosko Mar", "blanco");
        RecyclerView list = open();

        // Nothing was pinned in this test, so the single row can only come from the download,
        // which must also leave the zone's client in the local datastore.
        shadowOf(activity).clickMenuItem(R.id.action_download);

        Backend.waitFor("toast", () -> activity.getString(R.string.clientes_actualizados).equals(ShadowToast.getTextOfLatestToast()));
        waitRows(list, 1);
        Backend.waitFor("pinned", () -> {
            try {
                return ParseQuery.getQuery("Clientes").fromLocalDatastore().whereEqualTo("Zona", zone).count() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void searchAndColourFilterByClientAdvisorOrColour() throws Exception {
        Backend.signInAdmin(zone);
        makeClients(zone, "ana", "Tienda Sol", "rojo");
        makeClients(zone, "pedro", "Bodega Luna", "verde", "Kiosko Mar", "amarillo");
        pin(zone);
        RecyclerView list = open();
        waitRows(list, 3);
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();

        // " SOL" still matches "Tienda Sol" despite the leading space and the case; "pedro"
        // matches both clients of that advisor by advisor name; an empty query brings back all
        // three.
        search.setQuery(" SOL", false);
        waitRows(list, 1);
        search.setQuery("pedro", false);
        waitRows(list, 2);
        search.setQuery("", false);
        waitRows(list, 3);

        shadowOf(activity).clickMenuItem(R.id.action_semaforo);
        // Choosing yellow keeps only the client whose Semaforo is "amarillo".
        ShadowDialog.getLatestDialog().findViewById(R.id.imAmarillo).performClick();
        waitRows(list, 1);
        assertEquals("Kiosko Mar", ((TextView) list.getChildAt(0).findViewById(R.id.tvNombreCliente)).getText().toString());
    }

    @Test
    public void advisorWithoutPhotoIsListedAndClientsPinnedWithoutAdvisorListNone() throws Exception {
        Backend.signInAdmin(zone);
        String eva = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123", new JSONObject().put("nombre", "eva"));
        // This client has no Semaforo and its advisor has no photo, yet it is still expected in
        // the list.
        Backend.create("Clientes", new JSONObject().put("Nombre", "Sin Foto").put("Zona", zone).put("Usuario", Backend.pointer("_User", eva)));
        pin(zone);
        RecyclerView list = open();
        waitRows(list, 1);
        assertEquals("EVA", ((TextView) list.getChildAt(0).findViewById(R.id.tvNombreAsesor)).getText().toString());

        String bare = Backend.unique("Zona ");
        Backend.signInAdmin(bare);
        makeClients(bare, "luis", "Ajeno", "rojo");
        // These rows are pinned without include("Usuario"), so their advisor is not available
        // locally, and the list is expected empty once the progress bar is gone.
        ParseObject.pinAll(ParseQuery.getQuery("Clientes").whereEqualTo("Zona", bare).find());
        RecyclerView empty = open();
        Backend.waitFor("loaded", () -> activity.findViewById(R.id.progressClientes).getVisibility() == View.GONE);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    @Test
    public void failedDownloadHidesProgressAndTellsUser() throws Exception {
        Backend.signInAdmin(zone);
        RecyclerView list = open();
        // The session ends on the server: the download fails
        Backend.endSession();
        shadowOf(activity).clickMenuItem(R.id.action_download);

        Backend.waitFor("error", () -> activity.getString(R.string.algo_salio_mal).equals(ShadowToast.getTextOfLatestToast())
                && activity.findViewById(R.id.progressClientes).getVisibility() == View.GONE);
        // No rows were pinned and the download failed, so the adapter stays empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
