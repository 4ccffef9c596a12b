/*
 * Robolectric tests for FormularioVisita, the form that closes an open client visit. Before each
 * test, an admin with a fresh zone and a name is created and logged in, a Clientes row with a
 * location is saved, and an open-visit EstadoVisita and a GestionPorCerrar check-in record are
 * pinned locally. open() starts the form with that record. Helpers act as the user: they choose
 * activities in the list dialog, tap chips, return picked photos from the Matisse picker, draw
 * signature strokes and select calendar dates. Other helpers read results back by downloading file
 * URLs and waiting for backend rows. The tests cover photo uploads, chips, notes, the signature,
 * planning the next visit, validation and the final save.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.supervisor.callbacks.PhotoAdapter;

import com.hootsuite.nachos.chip.ChipSpan;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The visit form, opened as RegistroActividadesFragment opens it for an open client visit. */
@RunWith(RobolectricTestRunner.class)
public class FormularioVisitaTest {
    /**
     * A unique zone per test, so queries by Zona see only this test's Gestion rows.
     */
    private String zone;
    private String clientId;
    private String clientName;
    /**
     * The check-in record the form receives, and the one a completed save must remove from the
     * local datastore.
     */
    private ParseObject pending;

    @Before
    public void signInWithOpenVisit() throws Exception {
        String email = Backend.unique("adm") + "@test.com";
        zone = Backend.unique("Zona ");
        Backend.createUser(email, "clave123", new JSONObject().put("Administrador", true)
                .put("AdmCompleto", true).put("Ciudad", zone).put("nombre", "Ana Supervisora"));
        // Logging in makes this admin the current user, whom the pinned rows point to and whose
        // name the Rutero test expects.
        ParseUser user = ParseUser.logIn(email, "clave123");
        clientName = Backend.unique("Bodega ");
        clientId = Backend.create("Clientes", new JSONObject().put("Nombre", clientName)
                .put("Ubicacion", Backend.geoPoint(-12.05, -77.04)));
        // The client is fetched so the pending record gets the saved geo point and a pointer to
        // the stored row.
        ParseObject client = ParseQuery.getQuery("Clientes").get(clientId);
        ParseObject estado = new ParseObject("EstadoVisita");
        estado.put("User", user);
        estado.put("visitaAbierta", true);
        estado.pin();
        // the record RegistroActividadesFragment.guardarVisitaEntrada pins at check-in
        pending = new ParseObject("GestionPorCerrar");
        pending.put("Usuario", user);
        pending.put("Coord_Actividad", client.getParseGeoPoint("Ubicacion"));
        // Fixed check-in values, which the save test expects to find copied onto every Gestion
        // row.
        pending.put("checkIn_Fecha", "03-02-2025");
        pending.put("checkIn_Date", new Date());
        pending.put("hora_checkIn", "09:15");
        pending.put("ClientePointer", client);
        pending.put("Cliente", clientName);
        pending.put("Tipo", "cliente");
        pending.put("Gestion", "Actividad sin definir");
        pending.put("Monto_Desc", "");
        pending.put("Descripcion", "Visita a " + clientName);
        pending.put("hora_checkOut", "Sin definir");
        pending.put("Zona", zone);
        pending.pin();
    }

    /** As RegistroActividadesFragment.abrirFormularioVisita starts the form. */
    private FormularioVisita open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormularioVisita.class);
        // The "cliente" extra carries the GestionPorCerrar record, not the Clientes row.
        intent.putExtra("cliente", pending);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        FormularioVisita form = Robolectric.buildActivity(FormularioVisita.class, intent).setup().get();
        // Running pending main-thread tasks lets work posted during start, such as the
        // previous-photos offer, show up before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Every call writes the same blank 400×300 bitmap as PNG, so two images have equal bytes
     * unless a test changes a file afterwards.
     */
    private static Uri image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toByteArray();
        }
    }

    /** The uploaded files hold the bytes of the given images. */
    private static void assertUploaded(ArrayList<ParseFile> files, Uri... uris) throws Exception {
        // The count is checked first, then each file must match the image at the same index, so
        // upload order matters.
        assertEquals(uris.length, files.size());
        for (int i = 0; i < uris.length; i++) {
            assertArrayEquals(Files.readAllBytes(new File(uris[i].getPath()).toPath()), download(files.get(i).getUrl()));
        }
    }

    private static AlertDialog newDialog(AlertDialog before) {
        // Dialogs are compared by reference to before. Passing null accepts whichever dialog
        // appears first.
        Backend.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void chooseActivity(FormularioVisita form, String name) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.imOpcionesVisitas).performClick();
        RecyclerView list = newDialog(before).findViewById(R.id.rvActividades);
        // The wait lets all five rows be bound before they are scanned, so a lower row is not
        // missed. If no row has the name, nothing is clicked.
        Backend.waitFor("rows", () -> list.getChildCount() == 5);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
        // The click's effects, such as the new chip and the sections it opens, are posted to the
        // main thread, so they are run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tapFirstChip(FormularioVisita form) {
        // Two pixels inside the padding lands on the first character, where the first chip starts.
        // The DOWN and UP at the same point make a tap.
        float x = form.chipOpciones.getTotalPaddingLeft() + 2;
        float y = form.chipOpciones.getTotalPaddingTop() + 2;
        touch(form.chipOpciones, MotionEvent.ACTION_DOWN, x, y);
        touch(form.chipOpciones, MotionEvent.ACTION_UP, x, y);
    }

    /** Opens the photo section, picks the images through the picker and waits for their uploads. */
    private static void pickPhotos(FormularioVisita form, Uri... uris) {
        // Camera and storage are granted before the clicks, so no permission request comes between
        // the button and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.tvFotografias).performClick();
        form.findViewById(R.id.btnAddPics).performClick();
        // The form must start the Matisse picker for result with request code 23. The test then
        // returns the given URIs as the picker's selection.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(23, picker.requestCode);
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, new ArrayList<>(Arrays.asList(uris))));
        // Done when every selected photo has an uploaded file and the send button accepts clicks
        // again.
        Backend.waitFor("uploads", () -> form.adaptadorFotos.uploadedFiles.size()
                == form.fotosSeleccionadas.size() && form.btnGuardarVisita.isClickable());
    }

    /** Lets the main thread run for a while, as a user looking at the form. */
    private static void settle() throws Exception {
        // 75 rounds of 20 ms give about 1.5 s of both looper time and real time, so main-thread
        // posts and background uploads both move on.
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static JSONArray waitForRows(String className, JSONObject where, int count) {
        JSONArray[] rows = new JSONArray[1];
        // Polls with a limit of 20000 until exactly count rows match. Extra rows keep it waiting,
        // so a duplicate makes it time out. The rows of the last poll are returned.
        Backend.waitFor(className + " on the backend", 20000, () -> {
            try {
                rows[0] = Backend.find(className, where);
                return rows[0].length() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return rows[0];
    }

    @Test
    public void formShowsTheClientOfTheOpenVisit() {
        FormularioVisita form = open();

        assertEquals(clientName, ((TextView) form.findViewById(R.id.txtNombreCliente)).getText().toString());
        assertEquals("Enviar", form.btnGuardarVisita.getText().toString());
        assertTrue(form.btnGuardarVisita.isClickable());
    }

    @Test
    public void previousPhotosUploadOnYesAndAreDiscardedOnNo() throws Exception {
        Uri uri = image("previa.png");
        ParseObject previous = new ParseObject("FotografiasPrevias");
        previous.put("foto", uri.toString());
        previous.pin();
        FormularioVisita declined = open();
        // null as before takes the first dialog shown, here the offer of the pinned previous
        // photo.
        AlertDialog offer = newDialog(null);
        assertEquals(declined.getString(R.string.titulo_fotos_pre), title(offer));
        // Declining must delete the pinned FotografiasPrevias rows and leave the form without a
        // photo adapter.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Backend.waitFor("discarded", () -> {
            try {
                return ParseQuery.getQuery("FotografiasPrevias").fromLocalDatastore().count() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(declined.adaptadorFotos);

        previous = new ParseObject("FotografiasPrevias");
        previous.put("foto", uri.toString());
        previous.pin();
        FormularioVisita accepted = open();
        // Waiting for a dialog other than the first offer picks up the second form's offer.
        newDialog(offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor("upload", () -> accepted.adaptadorFotos != null
                && accepted.adaptadorFotos.uploadedFiles.size() == 1);
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.fotosSeccion).getVisibility());
        assertUploaded(new ArrayList<>(accepted.adaptadorFotos.uploadedFiles), uri);
        // An accepted offer also clears the pending rows once the photo is uploaded.
        assertEquals(0, ParseQuery.getQuery("FotografiasPrevias").fromLocalDatastore().count());

        // photos picked afterwards join the accepted one
        Uri more = image("mas.png");
        // The accepted offer already opened the photo section, and the header toggles it. This
        // click folds it, so pickPhotos' own click leaves it open.
        accepted.findViewById(R.id.tvFotografias).performClick();
        pickPhotos(accepted, more);
        assertUploaded(new ArrayList<>(accepted.adaptadorFotos.uploadedFiles), uri, more);
    }

    @Test
    public void activitiesAreChipsWithIconsAndTappingOneRemovesIt() {
        FormularioVisita form = open();
        chooseActivity(form, "Venta");
        chooseActivity(form, "Cobro");

        // Chips keep the order they were chosen in, so index 0 is Venta with the sell icon and
        // index 1 is Cobro with the cheque icon.
        assertEquals(Arrays.asList("Venta", "Cobro"), form.chipOpciones.getChipValues());
        ChipSpan[] chips = form.chipOpciones.getText().getSpans(0, form.chipOpciones.length(), ChipSpan.class);
        int[] icons = {R.drawable.sell, R.drawable.cheque};
        for (int i = 0; i < chips.length; i++) {
            // ChipSpan does not expose its icon, so it is read by reflection. getDrawable gives a
            // new instance on each call, so the constant states are compared instead.
            Drawable icon = ReflectionHelpers.getField(chips[i], "icon");
            assertEquals(ContextCompat.getDrawable(form, icons[i]).getConstantState(), icon.getConstantState());
        }
        assertEquals(View.VISIBLE, form.layoutMontoVenta.getVisibility());

        // Removing the Venta chip hides the sale amounts, while Cobro keeps the purchase amounts
        // shown.
        tapFirstChip(form);
        assertEquals(Arrays.asList("Cobro"), form.chipOpciones.getChipValues());
        assertEquals(View.GONE, form.layoutMontoVenta.getVisibility());
        assertEquals(View.VISIBLE, form.layoutMontoCompra.getVisibility());

        chooseActivity(form, "Cliente cerrado");
        // Choosing Cliente cerrado replaces all the other chips. While it is present, the activity
        // list refuses to open: a toast appears and no new dialog does.
        assertEquals(Arrays.asList("Cliente cerrado"), form.chipOpciones.getChipValues());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.imOpcionesVisitas).performClick();
        assertEquals(form.getString(R.string.elimine_cliente_cerrado), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noteFillsTheDetailOrSaysThereIsNone() throws Exception {
        FormularioVisita form = open();
        form.findViewById(R.id.imNotas).performClick();
        // With no Notas row pinned, the notes button shows the sin_notas_titulo dialog.
        AlertDialog none = newDialog(null);
        assertEquals(form.getString(R.string.sin_notas_titulo), title(none));

        ParseObject nota = new ParseObject("Notas");
        nota.put("nota", "Pedir catálogo nuevo");
        nota.pin();
        form.findViewById(R.id.imNotas).performClick();
        // With a note pinned, the positive button of the new dialog copies its text into
        // etDetalle.
        newDialog(none).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pedir catálogo nuevo", form.etDetalle.getText().toString());
    }

    @Test
    public void pickedPhotosUploadWhileTheSendButtonWaits() throws Exception {
        FormularioVisita form = open();
        ArrayList<Boolean> flags = new ArrayList<>();
        // observeForever delivers the current value at once, so flags[0] is the value held at
        // registration and later entries are changes.
        form.viewModel.flag.observeForever(flags::add);
        ArrayList<Integer> uploadedWhenReady = new ArrayList<>();
        form.viewModel.flag.observeForever(ready -> {
            if (ready && form.adaptadorFotos != null) {
                uploadedWhenReady.add(form.adaptadorFotos.uploadedFiles.size());
            }
        });
        Uri first = image("uno.png");
        Uri second = image("dos.png");
        // a larger first photo, so the last one finishes uploading before it
        Files.write(new File(first.getPath()).toPath(), new byte[12 << 20], StandardOpenOption.APPEND);

        pickPhotos(form, first, second);

        // The first change must be false, the button held while uploads run, and the last must be
        // true.
        assertEquals(Boolean.FALSE, flags.get(1));
        assertEquals(Boolean.TRUE, flags.get(flags.size() - 1));
        assertEquals("Enviar", form.btnGuardarVisita.getText().toString());
        assertUploaded(new ArrayList<>(form.adaptadorFotos.uploadedFiles), second, first);
        // the send button turns ready once every photo is uploaded, not when the last one is
        assertEquals(Arrays.asList(2), uploadedWhenReady);

        // rows bound again, then the first photo deleted: no photo is uploaded twice
        ArrayList<ParseFile> files = new ArrayList<>(form.adaptadorFotos.uploadedFiles);
        // Rebinding both rows must not restart their uploads. After the wait, the uploaded list is
        // unchanged and each row shows 100% with its delete button.
        form.adaptadorFotos.notifyItemRangeChanged(0, 2);
        settle();
        assertEquals(files, form.adaptadorFotos.uploadedFiles);
        PhotoAdapter.PhotoViewHolder[] rows = new PhotoAdapter.PhotoViewHolder[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = (PhotoAdapter.PhotoViewHolder) form.rvFotografias.findViewHolderForAdapterPosition(i);
            assertEquals(100, rows[i].progressView.getProgress());
            assertEquals(View.VISIBLE, rows[i].deleteButton.getVisibility());
        }
        // Deleting a row drops its file. The one left must come from the earlier uploads, not a
        // new upload, and sending stays possible.
        rows[0].deleteButton.performClick();
        settle();
        assertEquals(1, form.adaptadorFotos.uploadedFiles.size());
        assertTrue(files.contains(form.adaptadorFotos.uploadedFiles.get(0)));
        assertTrue(form.btnGuardarVisita.isClickable());

        // a photo picked later is uploaded alone; the one already uploaded is kept as it is
        form.findViewById(R.id.tvFotografias).performClick();
        pickPhotos(form, image("tres.png"));
        // Only the new photo is uploaded, and the kept file stays first.
        assertEquals(2, form.adaptadorFotos.uploadedFiles.size());
        assertTrue(files.contains(form.adaptadorFotos.uploadedFiles.get(0)));
    }

    @Test
    public void signatureStrokeBecomesTheFirmaFileAndClearEmptiesIt() throws Exception {
        FormularioVisita form = open();
        chooseActivity(form, "Entrega");
        // Choosing Entrega shows the signature block.
        assertEquals(View.VISIBLE, form.findViewById(R.id.llFirma).getVisibility());

        // DOWN, MOVE and UP form one stroke, after which the form is expected to upload the
        // drawing as firma.
        touch(form.signaturePad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(form.signaturePad, MotionEvent.ACTION_MOVE, 120, 90);
        touch(form.signaturePad, MotionEvent.ACTION_UP, 200, 150);
        Backend.waitFor("firma uploaded", () -> form.firma != null && form.firma.getUrl() != null
                && form.btnGuardarVisita.isClickable());
        byte[] png = download(form.firma.getUrl());
        // The first four bytes must be the PNG file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        form.findViewById(R.id.imClear).performClick();
        assertNull(form.firma);
    }

    @Test
    public void planningANextVisitCreatesOneRuteroForTheDate() throws Exception {
        FormularioVisita form = open();
        // The click opens the planning section. Saving with no date chosen shows the elegir_fecha
        // dialog and saves nothing.
        form.findViewById(R.id.tvCalendario).performClick();
        form.btnGuardarPlan.performClick();
        AlertDialog noDate = newDialog(null);
        assertEquals(form.getString(R.string.elegir_fecha), title(noDate));

        // Month 4 is zero-based May, so the Rutero row must read 07-05-2031.
        pickDate(form, 2031, 4, 7);
        form.btnGuardarPlan.performClick();
        AlertDialog saved = newDialog(noDate);
        assertEquals(form.getString(R.string.guardado_exito), title(saved));
        // After a save, the plan button is disabled, so the same form cannot save twice.
        assertFalse(form.btnGuardarPlan.isEnabled());
        JSONObject where = new JSONObject().put("ClientePointer", Backend.pointer("Clientes", clientId));
        // Exactly one Rutero row must point to the client, with the client's name, the user's
        // nombre, the client's latitude and a pointer to the current user.
        JSONObject rutero = waitForRows("Rutero", where, 1).getJSONObject(0);
        assertEquals("07-05-2031", rutero.getString("checkIn_Fecha"));
        assertEquals(clientName, rutero.getString("Cliente"));
        assertEquals("Ana Supervisora", rutero.getString("User"));
        assertEquals(-12.05, rutero.getJSONObject("Coord_Actividad").getDouble("latitude"), 1e-9);
        assertEquals(ParseUser.getCurrentUser().getObjectId(), rutero.getJSONObject("UsuarioPointer").getString("objectId"));

        FormularioVisita again = open();
        pickDate(again, 2031, 4, 7);
        again.btnGuardarPlan.performClick();
        // A second form with the same date gets ya_existe_rutero, and the backend still holds one
        // row.
        assertEquals(form.getString(R.string.ya_existe_rutero), title(newDialog(saved)));
        assertEquals(1, Backend.find("Rutero", where).length());
    }

    /** The date as the user picks it on the calendar (month zero-based). */
    private static void pickDate(FormularioVisita form, int year, int month, int day) {
        CalendarView calendar = form.findViewById(R.id.CalenarioProgramar);
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        // setDate only moves the calendar. The listener, taken by reflection from the platform
        // delegate, is then called with the same values a tap on that day would deliver.
        calendar.setDate(date.getTimeInMillis());
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, year, month, day);
    }

    @Test
    public void eachMissingFieldOfTheChosenActivitiesShowsItsMessage() throws Exception {
        FormularioVisita form = open();
        String required = form.getString(R.string.campo_requerido);
        form.btnGuardarVisita.performClick();
        // With no activity chosen, the error is on the chip field.
        assertEquals(required, form.chipOpciones.getError());

        chooseActivity(form, "Venta");
        chooseActivity(form, "Cobro");
        // Each click marks the first empty field in this order. Filling it lets the next click
        // reach the next one.
        EditText[] fields = {form.etNumOrdenVenta, form.etMontoVenta, form.etNumOrdenCompra, form.etMontoCompra};
        for (EditText field : fields) {
            form.btnGuardarVisita.performClick();
            assertEquals(required, field.getError());
            field.setText("5");
        }

        // Removing Venta leaves Cobro, whose fields are filled, and adds Entrega, which needs its
        // order number and then a signature.
        tapFirstChip(form);
        chooseActivity(form, "Entrega");
        form.btnGuardarVisita.performClick();
        assertEquals(required, form.etNumOrdenEntrega.getError());
        form.etNumOrdenEntrega.setText("9");
        form.btnGuardarVisita.performClick();
        assertEquals(form.getString(R.string.entregas_firma), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The failed send leaves the form open and writes no Gestion row for this zone.
        assertEquals(0, Backend.find("Gestion", new JSONObject().put("Zona", zone)).length());
    }

    @Test
    public void savingRecordsEachActivityWithItsPhotosAndClosesTheVisit() throws Exception {
        FormularioVisita form = open();
        chooseActivity(form, "Venta");
        chooseActivity(form, "Cobro");
        form.etNumOrdenVenta.setText("1001");
        form.etMontoVenta.setText("150");
        form.etNumOrdenCompra.setText("2002");
        form.etMontoCompra.setText("80");
        form.etDetalle.setText("Pedido semanal");
        pickPhotos(form, image("visita.png"));

        // Sending records one Gestion row per chosen activity, each with the typed values and the
        // pending visit's check-in data, then finishes with RESULT_OK.
        form.btnGuardarVisita.performClick();

        Backend.waitFor("finished", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONArray rows = waitForRows("Gestion", new JSONObject().put("Zona", zone), 2);
        for (int i = 0; i < 2; i++) {
            JSONObject row = rows.getJSONObject(i);
            // Row order is not fixed, so each row's expectations are chosen by its Gestion name.
            // Amounts carry a leading $.
            boolean venta = row.getString("Gestion").equals("Venta");
            assertEquals(venta ? "$150" : "$80", row.getString("Monto_Desc"));
            assertEquals(venta ? "1001" : "2002", row.getString("NumOrden"));
            assertEquals("Pedido semanal", row.getString("Detalle"));
            assertEquals("03-02-2025", row.getString("checkIn_Fecha"));
            assertEquals("09:15", row.getString("hora_checkIn"));
            assertEquals(clientId, row.getJSONObject("ClientePointer").getString("objectId"));
            // getString throws when the key is missing, so this checks that checkOut_Fecha is
            // present.
            assertNotNull(row.getString("checkOut_Fecha"));
            // The single picked photo must be linked by a Fotografias row to each of the two
            // Gestion rows.
            waitForRows("Fotografias", new JSONObject().put("visita",
                    Backend.pointer("Gestion", row.getString("objectId"))), 1);
        }
        assertEquals(2, ParseQuery.getQuery("Gestion").fromLocalDatastore().count());
        Backend.waitFor("visit closed", () -> {
            try {
                // Closing the visit removes the pending record and sets visitaAbierta to false in
                // the local datastore.
                return ParseQuery.getQuery("GestionPorCerrar").fromLocalDatastore().count() == 0
                        && !ParseQuery.getQuery("EstadoVisita").fromLocalDatastore().getFirst().getBoolean("visitaAbierta");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void sectionsFoldAndUnfold() {
        FormularioVisita form = open();
        View fotos = form.findViewById(R.id.fotosSeccion);
        View programar = form.findViewById(R.id.programarSeccion);
        form.findViewById(R.id.tvFotografias).performClick();
        form.findViewById(R.id.tvCalendario).performClick();
        assertEquals(View.VISIBLE, fotos.getVisibility());
        assertEquals(View.VISIBLE, programar.getVisibility());
        // A second click on each header folds the section that the first click opened.
        form.findViewById(R.id.tvFotografias).performClick();
        form.findViewById(R.id.tvCalendario).performClick();
        assertEquals(View.GONE, fotos.getVisibility());
        assertEquals(View.GONE, programar.getVisibility());
    }
}
