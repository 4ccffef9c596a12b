/*
 * Robolectric tests of the visits screen against the backend behind Backend. Each test signs in as
 * admin of its own zone and seeds Gestion rows with visit(). It then opens DrawerActivity at
 * visitasFragment and polls until the RecyclerView settles on the expected rows. The tests check
 * three things: only today's rows of the zone show, and a tap carries the photo and signature on;
 * an empty day shows the empty animation and the calendar switches days; and search narrows the
 * rows. open() must come after seeding, since it alone sets activity and list, which every helper
 * reads.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** A day's visits of my zone with their photos and signature, another day, search. */
@RunWith(RobolectricTestRunner.class)
public class VisitasFragmentTest {
    /**
     * Each test instance gets its own zone string, and the screen is expected to list only rows
     * whose Zona equals the signed-in admin's zone.
     */
    private final String zone = Backend.unique("Zona ");
    private final Calendar yesterday = Calendar.getInstance();
    {
        // Calendar.add rolls month and year as needed, so on the first of a month this gives the
        // last day of the month before.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
    }
    private DrawerActivity activity;
    private RecyclerView list;

    /**
     * Day-month-year with zero padding in the default time zone: the same text is stored in
     * checkIn_Fecha and expected back in txtFechaVisita and the title.
     */
    private static String day(Calendar calendar) {
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }

    /** A visit of a new advisor to a new client; returns the Gestion pointer. */
    private JSONObject visit(String zone, String date, String advisor, String client) throws Exception {
        // A fresh user and client per call, so each row has its own advisor and client names for
        // the text checks.
        String userId = Backend.createUser(Backend.unique("ase") + "@test.com", "clave123", new JSONObject().put("nombre", advisor));
        String clientId = Backend.create("Clientes", new JSONObject().put("Nombre", client));
        JSONObject row = new JSONObject().put("checkIn_Fecha", date).put("Zona", zone).put("hora_checkIn", "09:00")
                .put("hora_checkOut", "09:30").put("Gestion", "Venta").put("Monto_Desc", "150").put("NumOrden", "A-7")
                .put("Detalle", "Pedido").put("Usuario", Backend.pointer("_User", userId))
                .put("ClientePointer", Backend.pointer("Clientes", clientId));
        // The pointer carries the new objectId, which the signature PUT and the Fotografias row
        // use to attach to this visit.
        return Backend.pointer("Gestion", Backend.create("Gestion", row));
    }

    private void open() {
        activity = Backend.openDrawerAt(R.id.visitasFragment);
        list = activity.findViewById(R.id.rvVisitas);
    }

    private void waitRows(int rows) {
        // Both counts are needed: text() reads laid-out child views, and the adapter can report
        // its rows before layout has made them.
        Backend.waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    private String text(int id) {
        // Reads the first row only, so callers use it when one row is shown.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysVisitsOfMyZoneAndOpensPhotosAndSignature() throws Exception {
        Backend.signInAdmin(zone);
        String today = day(Calendar.getInstance());
        JSONObject gestion = visit(zone, today, "ana", "Tienda Sol");
        Backend.request("PUT", "classes/Gestion/" + gestion.getString("objectId"),
                new JSONObject().put("Firma", Backend.uploadPng("firma")));
        Backend.create("Fotografias", new JSONObject().put("visita", gestion).put("foto", Backend.uploadPng("foto")));
        // Same zone but yesterday, and next today but another zone: both must stay out for
        // waitRows(1) to hold.
        visit(zone, day(yesterday), "ana", "Ayer");
        visit(Backend.unique("Otra "), today, "luis", "Ajena");
        open();

        waitRows(1);
        // The advisor was stored as "ana" but is expected as "Ana", so the row shows the name with
        // its first letter raised.
        assertEquals("Tienda Sol Ana " + today + " 09:00 09:30 Venta 150 A-7 Pedido", text(R.id.txtCliente) + " "
                + text(R.id.txtAsesor) + " " + text(R.id.txtFechaVisita) + " " + text(R.id.txtHoraIn) + " "
                + text(R.id.txtHoraOut) + " " + text(R.id.txtGestion) + " " + text(R.id.txtMonto) + " "
                + text(R.id.txtOrden) + " " + text(R.id.txtDetalle));

        list.getChildAt(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FotosFirmaActivity.class.getName(), viewer.getComponent().getClassName());
        // The photos travel as a parcelable list of ParseFile, while the signature goes as a plain
        // URL string.
        List<ParseFile> photos = viewer.getParcelableArrayListExtra("fotos");
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getUrl().endsWith("foto.png") && viewer.getStringExtra("firma").endsWith("firma.png"));
    }

    @Test
    public void emptyTodayThenCalendarShowsAnotherDaysVisits() throws Exception {
        Backend.signInAdmin(zone);
        visit(zone, day(yesterday), "ana", "Tienda Sol");
        open();
        // Only yesterday's row exists, so today's list must come up empty and show the animation.
        Backend.waitFor("empty", () -> activity.findViewById(R.id.animation_empty).getVisibility() == View.VISIBLE);

        shadowOf(activity).clickMenuItem(R.id.action_calendar);
        ShadowDatePickerDialog picker = shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog());
        // The view argument is null, and Calendar and DatePicker both count months from zero, so
        // Calendar.MONTH is passed as it is.
        picker.getOnDateSetListenerCallback().onDateSet(null, yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));

        waitRows(1);
        assertEquals(View.GONE, activity.findViewById(R.id.animation_empty).getVisibility());
        assertEquals("Visitas de " + day(yesterday), activity.getSupportActionBar().getTitle().toString());

        activity.onBackPressed();
        // Leaving the screen must clear the list's adapter.
        Backend.waitFor("adapter detached", () -> list.getAdapter() == null);
    }

    @Test
    public void searchFiltersByAdvisorOrClient() throws Exception {
        Backend.signInAdmin(zone);
        String today = day(Calendar.getInstance());
        visit(zone, today, "ana", "Tienda Sol");
        visit(zone, today, "pedro", "Bodega Luna");
        open();
        waitRows(2);
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();

        // Upper case against the stored "pedro": matching must ignore case. setQuery with false
        // does not submit, so the filter reacts to text changes.
        search.setQuery("PEDRO", false);
        waitRows(1);
        assertEquals("Bodega Luna", text(R.id.txtCliente));
        search.setQuery("sol ", false);
        // waitRows(1) would pass at once, since one row is already shown, so this also waits for
        // the row's client to change.
        Backend.waitFor("Tienda Sol", () -> list.getChildCount() == 1 && text(R.id.txtCliente).equals("Tienda Sol"));
    }
}
