/*
 * Exercises the not-visited list end to end. Each test signs in an administrator for a zone name
 * unique to this test instance. It seeds advisors, Clientes, Rutero plans and Gestion visits
 * through Backend, then opens DrawerActivity at the fragment and polls its views until the
 * asynchronous queries settle. Dates are dd-MM-yyyy strings, the same form today is formatted in,
 * so a plan counts only when its checkIn_Fecha string equals today's.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Today's planned clients of my city's advisors not visited today, count, empty state, search. */
@RunWith(RobolectricTestRunner.class)
public class PlanificadosNoVisitadosFragmentTest {
    /**
     * Unique per test instance, so rows left on the backend by other tests or runs never fall in
     * this zone.
     */
    private final String zone = Backend.unique("Zona ");
    private final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    /**
     * Creates an advisor in the given city with an uploaded photo and returns the new user's id.
     */
    private String advisor(String name, String city) throws Exception {
        return Backend.createUser(Backend.unique("ase") + "@test.com", "clave123", new JSONObject()
                .put("nombre", name).put("Ciudad", city).put("foto", Backend.uploadPng("asesor")));
    }

    /** A client planned for the advisor on the date; returns the client's id. */
    private String plan(String advisorId, String client, String date) throws Exception {
        String clientId = Backend.create("Clientes", new JSONObject().put("Nombre", client));
        Backend.create("Rutero", new JSONObject().put("UsuarioPointer", Backend.pointer("_User", advisorId))
                .put("ClientePointer", Backend.pointer("Clientes", clientId)).put("checkIn_Fecha", date));
        return clientId;
    }

    @Test
    public void listsTodaysPlannedClientsOfMyCityNotVisitedAndSearches() throws Exception {
        Backend.signInAdmin(zone);
        String ana = advisor("ana", zone);
        plan(ana, "Tienda Sol", today);
        plan(ana, "Bodega Luna", today);
        // Kiosko Mar gets a Gestion record for today in this zone, so only the other two plans
        // should be listed.
        String visited = plan(ana, "Kiosko Mar", today);
        Backend.create("Gestion", new JSONObject().put("checkIn_Fecha", today).put("Zona", zone)
                .put("ClientePointer", Backend.pointer("Clientes", visited)));
        // An advisor of another city: the plan for Ajeno is dated today but must stay out of the
        // list.
        plan(advisor("luis", Backend.unique("Otra ")), "Ajeno", today);

        DrawerActivity activity = Backend.openDrawerAt(R.id.planificadosNoVisitadosFragment);
        RecyclerView list = activity.findViewById(R.id.rvListaClienteporVisitar);
        // Waits for both the adapter count and the laid-out children, so the count asserted next
        // matches rows actually shown.
        Backend.waitFor("2 rows", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tvCantidad)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.animation_empty).getVisibility());

        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView())
                .setQuery("luna", false);
        // The lowercase query "luna" still leaves Bodega Luna, so the filter ignores case.
        Backend.waitFor("1 row", () -> list.getChildCount() == 1);
        assertEquals("Bodega Luna", ((TextView) list.getChildAt(0).findViewById(R.id.tvNombreCliente)).getText().toString());
    }

    @Test
    public void showsEmptyAnimationWhenNothingIsPlannedToday() throws Exception {
        Backend.signInAdmin(zone);
        // The only plan is dated in 2020, so nothing is due today and the empty state must appear.
        plan(advisor("ana", zone), "Tienda Sol", "01-01-2020");

        DrawerActivity activity = Backend.openDrawerAt(R.id.planificadosNoVisitadosFragment);

        Backend.waitFor("empty", () -> activity.findViewById(R.id.animation_empty).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progressClientes).getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.rvListaClienteporVisitar);
        assertEquals(0, list.getAdapter().getItemCount());

        // Leaving the screen is expected to drop the list's adapter.
        activity.onBackPressed();
        Backend.waitFor("adapter detached", () -> list.getAdapter() == null);
    }

    @Test
    public void failedQueryHidesProgressAndTellsUser() throws Exception {
        Backend.signInAdmin(zone);
        // The session ends on the server: the queries fail
        Backend.endSession();

        DrawerActivity activity = Backend.openDrawerAt(R.id.planificadosNoVisitadosFragment);

        // Both the toast and the hidden spinner are required, so a failed query must not leave the
        // progress bar running.
        Backend.waitFor("error", () -> activity.getString(R.string.algo_salio_mal).equals(ShadowToast.getTextOfLatestToast())
                && activity.findViewById(R.id.progressClientes).getVisibility() == View.GONE);
    }
}
