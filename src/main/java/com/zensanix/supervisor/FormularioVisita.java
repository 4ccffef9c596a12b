/*
 * Runs the visit form for one client check-in. The user tags the visit with activity chips, fills
 * in order numbers and amounts, signs, attaches photos, and then either schedules a later visit or
 * closes the current one as Parse records. onCreate builds a base Gestion from the check-in passed
 * as the "cliente" extra and wires every handler. saveVisita validates the form and hands off to
 * the saveCheckOut savers; each saver writes one Gestion, links the uploaded photos and chains
 * copies made by getGestion for extra activities. savePlan and onRuteroQueried create a Rutero
 * entry for the picked date, while a FlagViewModel flag drives BotonGuardar and local datastore
 * objects carry state in and are unpinned when the visit finishes.
 */
package com.zensanix.supervisor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.permission.fragment.PermissionActivity;
import permission.fragment.PermissionCallback;
import app.supervisor.callbacks.FormFieldCallback;
import app.supervisor.callbacks.FormVisitCallback;
import app.supervisor.callbacks.ImageSizeFilter;
import app.supervisor.callbacks.PhotoAdapter;
import app.adapters.ActivityAdapter;
import app.model.UriHolder;
import app.viewmodel.FlagViewModel;

import common.util.Utils;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;
import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.williamww.silkysignature.views.SignaturePad;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The activity passes itself to ActivityAdapter as its select listener in showActividadesDialog,
 * and the chosen labels come back through onTagSelected.
 */
public class FormularioVisita extends PermissionActivity implements ActivityAdapter.ActivitySelectListener {
    /**
     * Activity labels from R.array.Actividad, loaded in onCreate and used both by the chip
     * autocomplete and by the picker dialog.
     */
    public List<String> actividades;
    public Button btnGuardarPlan, btnGuardarVisita;
    public PhotoAdapter adaptadorFotos;
    public TextView tvCalendario, tvFotografias;
    public NachoTextView chipOpciones;
    public EditText etNumOrdenEntrega, etMontoCompra, etNumOrdenVenta, etMontoVenta, etDetalle, etNumOrdenCompra;
    public RecyclerView rvFotografias;
    public LinearLayout layoutMontoCompra, layoutMontoEntrega, layoutMontoVenta, layoutFirma;
    public ProgressBar progressCalendar;
    public ParseUser usuario;
    /**
     * Signature file. It is set every time the user signs and set to null when the pad is cleared.
     * saveVisita requires it whenever Entrega is chosen.
     */
    public ParseFile firma;
    public SignaturePad signaturePad;
    /**
     * Date in dd-MM-yyyy form. It stays null until the user changes the calendar date, and
     * savePlan refuses to run while it is null.
     */
    public String fechaSeleccionada;
    public FlagViewModel viewModel;
    /**
     * Photos for this visit, both reused previous ones and newly picked ones. PhotoAdapter is
     * built over this same list, so new entries appear once the adapter is notified.
     */
    public List<UriHolder> fotosSeleccionadas;
    public LinearLayout seccionFotos, seccionProgramar;
    /**
     * Each section toggle reads its flag and then inverts it. Both flags start true.
     */
    public Boolean programarExpandido = true, fotosExpandido = true;
    /**
     * Mirrors the chips in chipOpciones. The chip field is always redrawn from this list, and each
     * label appears in it at most once.
     */
    public List<String> chipsSeleccionados;

    /**
     * The current Parse user is read once, here. The savers later require its nombre and Ciudad,
     * so if either is missing, a NullPointerException is thrown at save time.
     */
    public FormularioVisita() {
        chipsSeleccionados = new ArrayList<>();
        usuario = ParseUser.getCurrentUser();
        fotosSeleccionadas = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_visita);

        // This icon clears the signature pad; its listener is set near the end of onCreate.
        ImageView clear = findViewById(R.id.imClear);
        seccionFotos = findViewById(R.id.fotosSeccion);
        seccionProgramar = findViewById(R.id.programarSeccion);
        tvCalendario = findViewById(R.id.tvCalendario);
        tvFotografias = findViewById(R.id.tvFotografias);
        TextView tvNombreCliente = findViewById(R.id.txtNombreCliente);
        chipOpciones = findViewById(R.id.edOpcionesVisitas);
        // TYPE_NULL keeps the keyboard from opening, so chips are added through the activity
        // dialog rather than by typing.
        chipOpciones.setInputType(InputType.TYPE_NULL);
        Button btnOpcionesVisitas = findViewById(R.id.imOpcionesVisitas);
        Button btnNotas = findViewById(R.id.imNotas);

        layoutMontoCompra = findViewById(R.id.LLmontoOrdenCompra);
        layoutMontoEntrega = findViewById(R.id.LLmontoOrdenEntrega);
        etNumOrdenCompra = findViewById(R.id.NumOrdenCompra);
        etNumOrdenEntrega = findViewById(R.id.NumOrdenEntrega);
        etMontoCompra = findViewById(R.id.etMontoCompra);
        layoutMontoVenta = findViewById(R.id.LLmontoVenta);
        layoutFirma = findViewById(R.id.llFirma);
        progressCalendar = findViewById(R.id.ProgresCalendar);
        etNumOrdenVenta = findViewById(R.id.NumOrdenVenta);
        etMontoVenta = findViewById(R.id.etMontoVenta);
        etDetalle = findViewById(R.id.etDetalleActividad);
        Button btnAddPics = findViewById(R.id.btnAddPics);
        rvFotografias = findViewById(R.id.rvFotografias);

        // The photos show in two vertical staggered columns. Nested scrolling is off so the grid
        // does not scroll on its own inside the form.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvFotografias.setLayoutManager(manager);
        rvFotografias.setNestedScrollingEnabled(false);

        CalendarView calendario = findViewById(R.id.CalenarioProgramar);
        btnGuardarPlan = findViewById(R.id.btnSavePlan);
        btnGuardarVisita = findViewById(R.id.btnSaveVisita);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra is a check-in object. Every field copied below is wrapped in
            // requireNonNull, so one missing value throws before any handler is wired.
            ParseObject cliente = intent.getParcelableExtra("cliente");
            if (cliente != null) {
                // Base Gestion for the visit, copied field by field from the check-in. The saver
                // chosen in saveVisita later adds the activity-specific values and the real
                // check-out time, then saves it.
                ParseObject gestion = new ParseObject("Gestion");
                gestion.put("Usuario", usuario);
                gestion.put("Coord_Actividad", Objects.requireNonNull(cliente.getParseGeoPoint("Coord_Actividad")));
                gestion.put("checkIn_Fecha", Objects.requireNonNull(cliente.getString("checkIn_Fecha")));
                gestion.put("checkIn_Date", Objects.requireNonNull(cliente.getDate("checkIn_Date")));
                gestion.put("hora_checkIn", Objects.requireNonNull(cliente.getString("hora_checkIn")));
                gestion.put("ClientePointer", Objects.requireNonNull(cliente.getParseObject("ClientePointer")));
                gestion.put("Cliente", Objects.requireNonNull(cliente.getString("Cliente")));
                gestion.put("Tipo", Objects.requireNonNull(cliente.getString("Tipo")));
                gestion.put("Gestion", Objects.requireNonNull(cliente.getString("Gestion")));
                // Placeholder amount. saveCheckOutVenta and saveCheckOutCobro overwrite it with
                // the typed amount; the other savers leave it empty.
                gestion.put("Monto_Desc", "");
                gestion.put("Descripcion", Objects.requireNonNull(cliente.getString("Descripcion")));
                gestion.put("Zona", Objects.requireNonNull(cliente.getString("Zona")));
                // Whichever saver runs overwrites this with the current time.
                gestion.put("hora_checkOut", Objects.requireNonNull(cliente.getString("hora_checkOut")));

                tvNombreCliente.setText(Objects.requireNonNull(cliente.getParseObject("ClientePointer")).getString("Nombre"));

                //verificando si existen fotografias previas del cliente

                ParseQuery<ParseObject> fotografiasPreviasQuery = new ParseQuery<>("FotografiasPrevias");
                // Only photos pinned on the device are searched. Each stored object keeps its Uri
                // as a string under "foto".
                fotografiasPreviasQuery.fromLocalDatastore();
                fotografiasPreviasQuery.findInBackground((listaFotografias, e) -> {
                    if (e == null) {
                        List<Uri> fotografias = new ArrayList<>();
                        for (ParseObject foto : listaFotografias) {
                            fotografias.add(Uri.parse((foto.getString("foto"))));
                            Log.i("Foto", "Si hay");
                        }

                        // The reuse question appears only if at least one previous photo was
                        // found.
                        if (fotografias.size() != 0) {
                            new AlertDialog.Builder(this)
                                    .setTitle(getString(R.string.titulo_fotos_pre))
                                    .setIcon(R.mipmap.ic_camara)
                                    .setMessage(getString(R.string.mensaje_fotos_pre))
                                    .setNegativeButton(getString(R.string.No), ((dialogInterface, i) -> {
                                        // Declining unpins the stored photos, so the same question
                                        // does not come back for them.
                                        clearFotografiasPrevias();
                                        dialogInterface.dismiss();
                                    }))
                                    .setPositiveButton(getString(R.string.si), ((dialogInterface, i) -> {

                                        List<UriHolder> listaFotos = new ArrayList<>();
                                        for(Uri foto : fotografias )
                                            listaFotos.add(new UriHolder(foto));
                                        // They join fotosSeleccionadas, so photos picked later
                                        // are shown and saved along with them.
                                        fotosSeleccionadas.addAll(listaFotos);

                                        // This handler only runs after the user taps, by which
                                        // time onCreate has already assigned viewModel.
                                        // PhotoAdapter receives the same view model.
                                        viewModel.setFlag(false);
                                        // A new adapter is built over the shared
                                        // fotosSeleccionadas list, replacing any adapter set
                                        // before.
                                        adaptadorFotos = new PhotoAdapter(this, fotosSeleccionadas, viewModel);
                                        rvFotografias.setAdapter(adaptadorFotos);

                                        // The photos are now held in fotosSeleccionadas, so the
                                        // pinned originals are removed.
                                        clearFotografiasPrevias();
                                        // Passing true makes the section visible; the call also
                                        // inverts fotosExpandido.
                                        toggleFotosSection(true);

                                        dialogInterface.dismiss();

                                    })).show();
                        }


                    } else {
                        // A failed local query is only logged; the form opens without the reuse
                        // question.
                        Log.i("Foto", Objects.requireNonNull(e.getMessage()));
                    }
                });

                // Both save buttons get listeners only when a check-in extra was supplied; without
                // one, tapping them does nothing.
                btnGuardarVisita.setOnClickListener(view -> saveVisita(gestion, view));
                // savePlan receives the raw check-in rather than the Gestion, because it needs the
                // client pointer and its stored location.
                btnGuardarPlan.setOnClickListener(view -> savePlan(cliente, view));
            }
        }

        actividades = Arrays.asList(getResources().getStringArray(R.array.Actividad));

        viewModel = new ViewModelProvider(this).get(FlagViewModel.class);
        // The posted true reaches the observer registered on the next line, so BotonGuardar starts
        // with the send button enabled.
        viewModel.flag.postValue(true);

        viewModel.flag.observe(this, this::BotonGuardar);

        btnAddPics.setOnClickListener(this::addPics);

        calendario.setOnDateChangeListener((calendarView, year, month, dayOfMonth) -> {
            // Only a user change sets fechaSeleccionada; the date the calendar shows when the form
            // opens is never recorded.
            DecimalFormat formatter = new DecimalFormat("00");
            // CalendarView months are zero-based, hence month + 1. For example, dayOfMonth 5 and
            // month 2 produce "05-03-" followed by the four-digit year.
            fechaSeleccionada = formatter.format(dayOfMonth) + "-" + formatter.format(month + 1) + "-" + year;
        });

        // The autocomplete suggestions and the dialog both list the same actividades.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_dropdown_item_1line, actividades);
        chipOpciones.setAdapter(adapter);
        // Each chip is a ChipSpan, and its icon is chosen from its label.
        chipOpciones.setChipTokenizer(new SpanChipTokenizer<>(this, new ChipSpanChipCreator() {

            @Override
            public ChipSpan createChip(Context context, CharSequence charSequence, Object data) {
                Drawable icon;
                // Venta is compared with its string resource, while the other labels are compared
                // with literal text. A label that matches none of them gets the launcher icon.
                if (charSequence.equals(getString(R.string.venta))) {
                    icon = ContextCompat.getDrawable(context, R.drawable.sell);
                } else if (charSequence.equals("Cobro")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.cheque);
                } else if (charSequence.equals("Entrega")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.box);
                } else if (charSequence.equals("Cliente cerrado")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.password);
                } else if (charSequence.equals("Otro")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.question);
                } else {
                    icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher_round);
                }

                return new ChipSpan(context, charSequence, icon, data);
            }

            @Override
            public void configureChip(ChipSpan chip, ChipConfiguration configuration) {
                super.configureChip(chip, configuration);
                // Puts the icon on the left side of the chip text.
                chip.setShowIconOnLeft(true);
            }
        }, ChipSpan.class));

        // Tapping a chip removes it. The label leaves chipsSeleccionados, the field is redrawn
        // from that list, and the amount section matching the label is hidden.
        chipOpciones.setOnChipClickListener((chip, motionEvent) -> {
            final String chipText = chip.getText().toString();
            chipsSeleccionados.remove(chipText);
            chipOpciones.setText(chipsSeleccionados);

            if (chipText.equals(getString(R.string.venta))) {
                layoutMontoVenta.setVisibility(View.GONE);

            } else if (chipText.equals(getString(R.string.cobro))) {
                layoutMontoCompra.setVisibility(View.GONE);

            } else if (chipText.equals(getString(R.string.entrega))) {
                layoutMontoEntrega.setVisibility(View.GONE);

            }

        });

        btnOpcionesVisitas.setOnClickListener(this::showActividadesDialog);
        btnNotas.setOnClickListener(this::onNota);
        signaturePad = findViewById(R.id.signature_pad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            public void onStartSigning() {
            }

            public void onSigned() {
                // The pad's bitmap is encoded as PNG in memory. The quality argument has no
                // effect, because PNG is lossless.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                // firma is assigned before the upload finishes, so saveVisita's signature check
                // passes as soon as the user signs.
                firma = new ParseFile("firma.png", stream.toByteArray());
                // The send button stays in its processing state until the upload callback posts
                // true. If the upload fails, this listener never posts true.
                viewModel.flag.postValue(false);
                firma.saveInBackground(this::onFirmaSaved);
            }

            public void onClear() {
                // With the file dropped, an Entrega visit fails validation again until the user
                // signs anew.
                firma = null;
            }

            public void onFirmaSaved(ParseException exception) {
                if (exception == null) {
                    viewModel.flag.postValue(true);
                }
            }

        });

        clear.setOnClickListener(v -> signaturePad.clear());
        // The stored flag is passed in, so each tap applies the current state and then inverts it.
        tvFotografias.setOnClickListener(v -> toggleFotosSection(fotosExpandido));
        // The schedule section reads and flips programarExpandido itself.
        tvCalendario.setOnClickListener(this::toggleProgramarSection);

    }

    /**
     * Observer for the view-model flag. True makes the send button clickable with its normal
     * background and send label; false makes it unclickable with the pressed background and
     * processing label.
     */
    public void BotonGuardar(Boolean habilitado) {
        if (habilitado) {
            btnGuardarVisita.setClickable(true);
            btnGuardarVisita.setBackground(getResources().getDrawable(R.drawable.button_background, null));
            btnGuardarVisita.setText(R.string.enviar);
        } else {
            btnGuardarVisita.setClickable(false);
            btnGuardarVisita.setText(R.string.procesando);
            btnGuardarVisita.setBackground(getResources().getDrawable(R.drawable.button_background_pressed, null));
        }
    }

    /**
     * The picker opens directly only when both storage and camera permissions are held. If either
     * is missing, the rationale dialog is shown first and leads on to requestPermissions.
     */
    public void addPics(View view) {
        String[] permisosRequeridos = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        boolean[] concedidos = new boolean[permisosRequeridos.length];
        for (int i = 0; i < permisosRequeridos.length; i++) {
            concedidos[i] = ContextCompat.checkSelfPermission(this, permisosRequeridos[i]) == PackageManager.PERMISSION_GRANTED;
        }

        // A single missing permission is enough to make this false.
        boolean todosConcedidos = true;
        for (boolean concedido : concedidos) {
            if (!concedido) {
                todosConcedidos = false;
            }

        }

        if (todosConcedidos) {
            openImagePicker();
        } else {
            showPermissionRationale();
        }
    }

    /**
     * Once Cliente cerrado is among the chips, no other activity can be added until that chip is
     * removed. The toast asks the user to remove it.
     */
    public void showActividadesDialog(View view) {

        if (!chipsSeleccionados.contains(getString(R.string.cerrado))) {
            // The form root is passed only for layout parameters (attachToRoot is false), because
            // the dialog holds the view.
            View actividadesView = LayoutInflater.from(this).inflate(R.layout.actividades_list, findViewById(R.id.activity_formulario_visita), false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(actividadesView);
            RecyclerView rvOpciones = actividadesView.findViewById(R.id.rvActividades);

            AlertDialog dialog = builder.create();

            rvOpciones.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // The adapter receives the labels, this activity as its listener, and the dialog.
            rvOpciones.setAdapter(new ActivityAdapter(actividades, this, dialog));

            builder.setCancelable(true);
            dialog.show();
        } else {
            Utils.showToast(getApplicationContext(), getString(R.string.elimine_cliente_cerrado));
        }


    }

    /**
     * Looks up the first Notas object pinned on the device. FormFieldCallback is given this
     * activity and etDetalle.
     */
    public void onNota(View view) {
        ParseQuery<ParseObject> notaQuery = ParseQuery.getQuery("Notas");
        notaQuery.fromLocalDatastore();
        notaQuery.getFirstInBackground(new FormFieldCallback(this, etDetalle));
    }

    /**
     * Handles a Notas lookup. Any error, including the one Parse returns when nothing is pinned,
     * and an empty note both show the same no-notes alert. Otherwise the user is asked whether to
     * copy the note into detalle.
     */
    public void onNotaLoaded(EditText detalle, ParseObject notaResult, ParseException e) {
            if (e == null) {
                if (!Objects.equals(notaResult.getString("nota"), "")) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.titulo_nota))
                            .setIcon(R.mipmap.ic_notas)
                            .setMessage(getString(R.string.notas_mensaje) + " " + notaResult.getString("nota") + ". " + getString(R.string.desea_utilizarla))
                            .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss())
                            .setPositiveButton(getString(R.string.si), (dialogInterface, i) -> {
                                detalle.setText(notaResult.getString("nota"));
                                dialogInterface.dismiss();
                            })
                            .show();
                } else {
                    Utils.showAlert(this, getString(R.string.sin_notas_titulo), getString(R.string.sin_notas_mensaje));
                }
            } else {
                Utils.showAlert(this, getString(R.string.sin_notas_titulo), getString(R.string.sin_notas_mensaje));
            }

    }

    /**
     * Builds a new Gestion for an extra activity of the same visit, copying location, check-in
     * data and client pointer from a filled Gestion. Cliente comes from the pointer's Nombre and
     * Zona from the user's Ciudad. Detail, signature, amounts and check-out fields are left to the
     * saver that receives it, and any missing source field throws NullPointerException.
     */
    public final ParseObject getGestion(ParseObject checkIn) {
        ParseObject gestion = new ParseObject("Gestion");
        gestion.put("Usuario", usuario);
        gestion.put("Coord_Actividad", Objects.requireNonNull(checkIn.getParseGeoPoint("Coord_Actividad")));
        gestion.put("checkIn_Fecha", Objects.requireNonNull(checkIn.getString("checkIn_Fecha")));
        gestion.put("checkIn_Date", Objects.requireNonNull(checkIn.getDate("checkIn_Date")));
        gestion.put("hora_checkIn", Objects.requireNonNull(checkIn.getString("hora_checkIn")));
        gestion.put("ClientePointer", Objects.requireNonNull(checkIn.getParseObject("ClientePointer")));
        gestion.put("Cliente", Objects.requireNonNull(Objects.requireNonNull(checkIn.getParseObject("ClientePointer")).getString("Nombre")));
        gestion.put("Tipo", "cliente");
        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));
        gestion.put("Descripcion", Objects.requireNonNull(checkIn.getString("Descripcion")));

        return gestion;
    }

    /**
     * Schedules a future visit. A date must have been picked; then Rutero is searched for an entry
     * with the same client, user and date, and FormVisitCallback is given this activity and the
     * check-in.
     */
    public void savePlan(ParseObject checkIn, View view) {
        // The spinner replaces the plan button here, and every later path, including each outcome
        // in onRuteroQueried, hides it again.
        showProgress(true);
        if (fechaSeleccionada != null) {
            ParseQuery<ParseObject> ruteroQuery = ParseQuery.getQuery("Rutero");
            ruteroQuery.whereEqualTo("ClientePointer", Objects.requireNonNull(checkIn).getParseObject("ClientePointer"));
            ruteroQuery.whereEqualTo("UsuarioPointer", ParseUser.getCurrentUser());
            ruteroQuery.whereEqualTo("checkIn_Fecha", fechaSeleccionada);
            ruteroQuery.getFirstInBackground(new FormVisitCallback(FormularioVisita.this, checkIn));
        } else {
            showProgress(false);
            Utils.showAlert(this, getString(R.string.elegir_fecha), getString(R.string.elegir_fecha_mensaje));
        }

    }

    /**
     * Result of the duplicate check. Only ruteroResult is tested, so a null result goes on to
     * create the entry whether no entry matched or the query failed.
     */
    public void onRuteroQueried(ParseObject checkIn, ParseObject ruteroResult, ParseException e) {
        if (ruteroResult != null) {
            showProgress(false);
            Utils.showAlert(this, getString(R.string.ya_existe_rutero), getString(R.string.ya_existe_rutero_mensaje));
        } else {
            // The new entry takes the client's stored Ubicacion rather than the check-in
            // coordinates, together with the user's name, the pointers and the picked date.
            ParseObject rutero = new ParseObject("Rutero");
            rutero.put("User", Objects.requireNonNull(ParseUser.getCurrentUser().getString("nombre")));
            rutero.put("UsuarioPointer", ParseUser.getCurrentUser());
            rutero.put("Coord_Actividad", Objects.requireNonNull(Objects.requireNonNull(Objects.requireNonNull(checkIn).getParseObject("ClientePointer")).getParseGeoPoint("Ubicacion")));
            rutero.put("ClientePointer", Objects.requireNonNull(checkIn.getParseObject("ClientePointer")));
            rutero.put("Cliente", Objects.requireNonNull(Objects.requireNonNull(checkIn.getParseObject("ClientePointer")).getString("Nombre")));
            rutero.put("checkIn_Fecha", fechaSeleccionada);

            rutero.saveInBackground(saveError -> {
                if (saveError == null) {
                    showProgress(false);
                    Utils.showAlert(this, getString(R.string.guardado_exito), getString(R.string.guardado_exito_mensaje) + " " + fechaSeleccionada);
                    // After one successful plan the button is greyed out and disabled, so one form
                    // schedules at most one visit.
                    btnGuardarPlan.setBackgroundResource(R.mipmap.ic_save_unsele);
                    btnGuardarPlan.setClickable(false);
                    btnGuardarPlan.setEnabled(false);
                } else {
                    showProgress(false);
                    // On a failed save the button stays usable, so the user can try again.
                    Utils.showAlert(this, getString(R.string.oops), getString(R.string.algo_salio_mal));
                }
            });

        }
    }

    /**
     * Handler for the send button. The five booleans record which activity chips are present. The
     * checks below run in order and stop at the first missing required value, marking that field
     * or showing a toast, and nothing is saved in that case.
     */
    public void saveVisita(ParseObject gestion, View view) {

        boolean venta = chipOpciones.getChipValues().contains(getString(R.string.venta));
        boolean cobro = chipOpciones.getChipValues().contains(getString(R.string.cobro));
        boolean entrega = chipOpciones.getChipValues().contains(getString(R.string.entrega));
        boolean cerrado = chipOpciones.getChipValues().contains(getString(R.string.cerrado));
        boolean otro = chipOpciones.getChipValues().contains(getString(R.string.otro));

        // Primero se validan los campos requeridos y luego se guarda cada combinación de gestiones
        if (chipOpciones.getChipValues().size() == 0) {
            chipOpciones.setError(getString(R.string.campo_requerido));
        } else if (chipOpciones.getChipValues().contains(getString(R.string.entrega)) && TextUtils.isEmpty(etNumOrdenEntrega.getText())) {
            etNumOrdenEntrega.setError(getString(R.string.campo_requerido));
        } else if (chipOpciones.getChipValues().contains(getString(R.string.entrega)) && (firma == null)) {
            Utils.showToast(getApplicationContext(), getString(R.string.entregas_firma));
        } else if (chipOpciones.getChipValues().contains(getString(R.string.venta)) && TextUtils.isEmpty(etNumOrdenVenta.getText())) {
            etNumOrdenVenta.setError(getString(R.string.campo_requerido));
        } else if (chipOpciones.getChipValues().contains(getString(R.string.venta)) && TextUtils.isEmpty(etMontoVenta.getText())) {
            etMontoVenta.setError(getString(R.string.campo_requerido));
        } else if (chipOpciones.getChipValues().contains(getString(R.string.cobro)) && TextUtils.isEmpty(etNumOrdenCompra.getText())) {
            etNumOrdenCompra.setError(getString(R.string.campo_requerido));
        } else if (chipOpciones.getChipValues().contains(getString(R.string.cobro)) && TextUtils.isEmpty(etMontoCompra.getText())) {
            etMontoCompra.setError(getString(R.string.campo_requerido));
        } else if (venta && !cobro && !entrega && !otro && !cerrado) {
            saveCheckOutVenta(gestion, false);
            // finishVisita runs right after the saver returns. The saves go on in the background
            // or wait in the saveEventually queue.
            finishVisita();
        } else if (!venta && cobro && !entrega && !otro && !cerrado) {
            saveCheckOutCobro(gestion);
            finishVisita();
        } else if (!venta && !cobro && entrega && !otro && !cerrado) {
            saveCheckOutEntrega(gestion, false, false);
            finishVisita();
        } else if (!venta && !cobro && !entrega && !otro && cerrado) {
            saveCheckOutCerrado(gestion, false, false, false);
            finishVisita();
        } else if (!venta && !cobro && !entrega && otro && !cerrado) {
            saveCheckOutOtro(gestion, false, false, false);
            finishVisita();
        } else if (venta && cobro && !entrega && !otro && !cerrado) {
            saveCheckOutVenta(gestion, true);
            finishVisita();
        } else if (venta && !cobro && entrega && !otro && !cerrado) {
            saveCheckOutEntrega(gestion, true, false);
            finishVisita();
        } else if (venta && !cobro && !entrega && otro && !cerrado) {
            saveCheckOutOtro(gestion, true, false, false);
            finishVisita();
        } else if (venta && !cobro && !entrega && !otro) {
            saveCheckOutCerrado(gestion, true, false, false);
            finishVisita();
        } else if (!venta && cobro && entrega && !otro && !cerrado) {
            saveCheckOutEntrega(gestion, false, true);
            finishVisita();
        } else if (!venta && cobro && !entrega && otro && !cerrado) {
            saveCheckOutOtro(gestion, false, true, false);
            finishVisita();
        } else if (!venta && cobro && !entrega && !otro) {
            // Reached with Cobro and Cliente cerrado together; the closed record comes first, then
            // the collection.
            saveCheckOutCerrado(gestion, false, true, false);
            finishVisita();
        } else if (!venta && !cobro && entrega && otro && !cerrado) {
            saveCheckOutOtro(gestion, false, false, true);
            finishVisita();
        } else if (!venta && !cobro && entrega && !otro) {
            // Reached with Entrega and Cliente cerrado together; the closed record comes first,
            // then the delivery.
            saveCheckOutCerrado(gestion, false, false, true);
            finishVisita();
        }

    }

    /**
     * Writes the sale record: the signature and detail when present, the Venta label, Monto_Desc
     * as "$" plus the typed amount, the order number, and the current check-out date and time. For
     * example, an amount of 150 gives "$150". With cobro true, a getGestion copy is then saved as
     * a collection.
     */
    public final void saveCheckOutVenta(ParseObject gestion, boolean cobro) {
        // The date and time follow the device locale; HH gives a 24-hour time such as 14:05.
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String fecha = date.format(new Date());
        String hora = time.format(new Date());

        if (firma != null) {
            gestion.put("Firma", firma);
        }

        if (!TextUtils.isEmpty(etDetalle.getText().toString())) {
            gestion.put("Detalle", etDetalle.getText().toString());
        }

        gestion.put("Tipo", "cliente");

        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("Gestion", getString(R.string.venta));
        gestion.put("Monto_Desc", "$" + etMontoVenta.getText().toString());

        if (!TextUtils.isEmpty(etNumOrdenVenta.getText().toString())) {
            gestion.put("NumOrden", etNumOrdenVenta.getText().toString());
        }

        gestion.put("hora_checkOut", hora);
        gestion.put("checkOut_Fecha", fecha);
        gestion.put("checkOut_Date", new Date());
        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));
        // saveEventually queues the save while the device is offline, and pinning keeps a local
        // copy. Photos are linked to this record only after that.
        gestion.saveEventually();
        gestion.pinInBackground();
        saveFotografias(gestion);

        if (cobro) {
            saveCheckOutCobro(getGestion(gestion));
        }

    }

    /**
     * Follows the same steps as the sale saver, but uses the Cobro label with etMontoCompra and
     * etNumOrdenCompra. It chains no other records.
     */
    public final void saveCheckOutCobro(ParseObject gestion) {
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());

        String fecha = date.format(new Date());
        String hora = time.format(new Date());

        if (firma != null) {
            gestion.put("Firma", firma);
        }

        if (!TextUtils.isEmpty(etDetalle.getText().toString())) {
            gestion.put("Detalle", etDetalle.getText().toString());
        }

        gestion.put("Tipo", "cliente");
        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("Gestion", getString(R.string.cobro));
        gestion.put("Monto_Desc", "$" + etMontoCompra.getText().toString());

        if (!TextUtils.isEmpty(etNumOrdenCompra.getText().toString())) {
            gestion.put("NumOrden", etNumOrdenCompra.getText().toString());
        }
        gestion.put("hora_checkOut", hora);
        gestion.put("checkOut_Fecha", fecha);
        gestion.put("checkOut_Date", new Date());
        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();
        saveFotografias(gestion);

    }

    /**
     * Delivery record. The order number is written without a check, because saveVisita already
     * required it, and the required signature is attached. No amount is written, so Monto_Desc
     * keeps its current value. Sale and collection records then follow as copies.
     */
    public final void saveCheckOutEntrega(ParseObject gestion, boolean venta, boolean cobro) {
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String fecha = date.format(new Date());
        String hora = time.format(new Date());


        if (!TextUtils.isEmpty(etDetalle.getText().toString())) {
            gestion.put("Detalle", etDetalle.getText().toString());
        }
        if (firma != null) {
            gestion.put("Firma", firma);
        }

        // Entrega uses its own order field, separate from the sale and collection order numbers.
        gestion.put("NumOrden", etNumOrdenEntrega.getText().toString());

        gestion.put("Tipo", "cliente");
        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("Gestion", getString(R.string.entrega));
        gestion.put("hora_checkOut", hora);
        gestion.put("checkOut_Fecha", fecha);
        gestion.put("checkOut_Date", new Date());
        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();
        saveFotografias(gestion);

        if (venta) {
            saveCheckOutVenta(getGestion(gestion), false);
        }
        if (cobro) {
            saveCheckOutCobro(getGestion(gestion));
        }
    }

    /**
     * Other record. No signature, amount or order number is written here. Each true flag adds a
     * separate record on a getGestion copy, in the order sale, collection, delivery.
     */
    public final void saveCheckOutOtro(ParseObject gestion, boolean venta, boolean cobro, boolean entrega) {
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String fecha = date.format(new Date());
        String hora = time.format(new Date());

        if (!TextUtils.isEmpty(etDetalle.getText().toString())) {
            gestion.put("Detalle", etDetalle.getText().toString());
        }

        gestion.put("Tipo", "cliente");
        gestion.put("Gestion", getString(R.string.otro));
        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("hora_checkOut", hora);
        gestion.put("checkOut_Fecha", fecha);
        gestion.put("checkOut_Date", new Date());

        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();
        saveFotografias(gestion);


        if (venta) {
            saveCheckOutVenta(getGestion(gestion), false);
        }

        if (cobro) {
            saveCheckOutCobro(getGestion(gestion));
        }

        if (entrega) {
            saveCheckOutEntrega(getGestion(gestion), false, false);
        }

    }

    /**
     * Closed-client record, built like saveCheckOutOtro but with the Cliente cerrado label. Each
     * flagged activity follows as its own record.
     */
    public final void saveCheckOutCerrado(ParseObject gestion, boolean venta, boolean cobro, boolean entrega) {
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String fecha = date.format(new Date());
        String hora = time.format(new Date());

        if (!TextUtils.isEmpty(etDetalle.getText().toString())) {
            gestion.put("Detalle", etDetalle.getText().toString());
        }

        gestion.put("Tipo", "cliente");

        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("Gestion", getString(R.string.cerrado));
        gestion.put("hora_checkOut", hora);
        gestion.put("checkOut_Fecha", fecha);
        gestion.put("checkOut_Date", new Date());

        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();
        saveFotografias(gestion);


        if (venta) {
            saveCheckOutVenta(getGestion(gestion), false);
        }

        if (cobro) {
            saveCheckOutCobro(getGestion(gestion));
        }

        if (entrega) {
            saveCheckOutEntrega(getGestion(gestion), false, false);
        }

    }

    /**
     * Links every file already in the adapter's uploadedFiles to this Gestion through a new
     * Fotografias object; with no adapter or an empty list, nothing is written. Every record of a
     * combined visit calls this, so two records and three files give six Fotografias objects. Save
     * errors are only logged.
     */
    public final void saveFotografias(ParseObject gestion) {
        if ((adaptadorFotos != null) && (adaptadorFotos.uploadedFiles != null) && (adaptadorFotos.uploadedFiles.size() != 0)) {
            for (ParseFile file : adaptadorFotos.uploadedFiles) {
                //creando el objeto parse foto y guardandolo
                ParseObject foto = new ParseObject("Fotografias");
                foto.put("foto", file);
                foto.put("visita", gestion);
                foto.put("Usuario", ParseUser.getCurrentUser());
                foto.saveInBackground(e -> {
                    if (e != null) {
                        Log.i("foto", Objects.requireNonNull(e.getMessage()));
                    }
                });
            }
        }
    }

    /**
     * Closes the visit. The user's EstadoVisita in the local datastore is marked closed and
     * repinned, leftover previous photos and pending Gestion objects are unpinned, and the
     * activity returns RESULT_OK. If no EstadoVisita is found, the form stays open.
     */
    public final void finishVisita() {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> estadoQuery = ParseQuery.getQuery("EstadoVisita");
        estadoQuery.fromLocalDatastore();
        estadoQuery.whereEqualTo("User", user);
        estadoQuery.getFirstInBackground((estado, e) -> {
            if (estado != null) {
                estado.put("visitaAbierta", false);
                estado.pinInBackground();

                clearFotografiasPrevias();
                clearGestionesPorCerrar();

                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Unpins every stored FotografiasPrevias object. It runs when the previous-photo question is
     * answered and again when the visit finishes.
     */
    public final void clearFotografiasPrevias() {
        ParseQuery<ParseObject> fotografiaQuery = ParseQuery.getQuery("FotografiasPrevias");
        fotografiaQuery.fromLocalDatastore();
        fotografiaQuery.findInBackground((listaFotografias, e) -> {
            if (e == null) {
                for (ParseObject foto : listaFotografias) {
                    foto.unpinInBackground();
                }
            }
        });
    }

    /**
     * Unpins all local GestionPorCerrar objects from the "_default" pin, which is the name
     * pinInBackground uses when no pin name is given.
     */
    public final void clearGestionesPorCerrar() {
        ParseQuery<ParseObject> queryGestionPorCerrar = ParseQuery.getQuery("GestionPorCerrar");
        queryGestionPorCerrar.fromLocalDatastore();
        queryGestionPorCerrar.findInBackground((queryList, e) -> {

                    if (e == null) {
                        Log.d("RegistroActivityFragmen", "eliminarGestionPorCerrar");
                        ParseObject.unpinAllInBackground("_default", queryList);
                    }
                }
        );

    }

    /**
     * The spinner and the plan button are shown alternately, so the button cannot be tapped while
     * a plan save is running.
     */
    public final void showProgress(boolean bandera) {
        progressCalendar.setVisibility(bandera ? View.VISIBLE : View.GONE);
        btnGuardarPlan.setVisibility(bandera ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 23 && resultCode == RESULT_OK) {
            // Picked photos accumulate in fotosSeleccionadas across picks, and the first result
            // builds the adapter over the whole list. 23 is the same value passed at the end of
            // openImagePicker.
            ArrayList<Uri> urisSeleccionadas = Objects.requireNonNull(data).getParcelableArrayListExtra("extra_result_selection");
            for (int i = 0; i < urisSeleccionadas.size(); i++) {
                fotosSeleccionadas.add(new UriHolder(urisSeleccionadas.get(i)));
            }

            // Puts the send button into its processing state through BotonGuardar.
            viewModel.flag.postValue(false);
            // A grid already shown keeps its uploads; only the new photos are bound and uploaded.
            if (adaptadorFotos != null) {
                adaptadorFotos.notifyDataSetChanged();
                return;
            }
            adaptadorFotos = new PhotoAdapter(this, fotosSeleccionadas, viewModel);
            rvFotografias.setAdapter(adaptadorFotos);
        }
    }

    /**
     * Called with the activity picked in the dialog. The label is added once, the chips are
     * redrawn from chipsSeleccionados, and that activity's input section is shown.
     */
    @Override
    public void onTagSelected(String tag) {
        if (!chipsSeleccionados.contains(tag)) {
            chipsSeleccionados.add(tag);
        }
        chipOpciones.setText(chipsSeleccionados);

        // The signature section is shown for Venta or Cobro only when Entrega is already chosen,
        // for Entrega unless Venta is chosen, and for Otro unless Entrega is chosen. Cliente
        // cerrado shows nothing.
        if (tag.equals(getString(R.string.venta))) {
            layoutMontoVenta.setVisibility(View.VISIBLE);
            if (chipsSeleccionados.contains(getString(R.string.entrega))) {
                layoutFirma.setVisibility(View.VISIBLE);
            }
        } else if (tag.equals(getString(R.string.cobro))) {
            layoutMontoCompra.setVisibility(View.VISIBLE);
            if (chipsSeleccionados.contains(getString(R.string.entrega))) {
                layoutFirma.setVisibility(View.VISIBLE);
            }
        } else if (tag.equals(getString(R.string.entrega))) {
            if (!chipsSeleccionados.contains(getString(R.string.venta))) {
                layoutFirma.setVisibility(View.VISIBLE);
            }
            layoutMontoEntrega.setVisibility(View.VISIBLE);
        } else if (tag.equals(getString(R.string.otro))) {
            if (!chipsSeleccionados.contains(getString(R.string.entrega))) {
                layoutFirma.setVisibility(View.VISIBLE);
            }
        }
    }

    // Muestra u oculta la sección de fotografías y cambia el ícono del título
    public final void toggleFotosSection(Boolean bandera) {
        // The argument decides the icon and the visibility, while fotosExpandido is inverted on
        // every call. Starting from true, a tap shows the section and stores false; the next tap
        // hides it and stores true.
        tvFotografias.setCompoundDrawablesWithIntrinsicBounds(bandera ?
                        getResources().getDrawable(R.drawable.ic_fold, null) :
                        getResources().getDrawable(R.drawable.ic_unfold, null),
                null, null, null);
        seccionFotos.setVisibility(bandera ? View.VISIBLE : View.GONE);
        fotosExpandido = !fotosExpandido;
    }

    public void toggleProgramarSection(View view) {
        // Starting from true, the first tap shows the section with the fold icon and stores false;
        // the second tap hides it.
        Boolean bandera = programarExpandido;
        tvCalendario.setCompoundDrawablesWithIntrinsicBounds(bandera ?
                getResources().getDrawable(R.drawable.ic_fold, null) : getResources().getDrawable(R.drawable.ic_unfold, null),
               null, null, null);
        seccionProgramar.setVisibility(bandera ? View.VISIBLE : View.GONE);

        // Actualiza el estado de expandido
        programarExpandido = !programarExpandido;
    }

    public final void openImagePicker() {
        // Sets up the picker: any media type, numbered selection, camera capture through the app's
        // file provider authority, at most four items per pick, a size filter and the Glide image
        // engine. Because onActivityResult appends, repeated picks can add more than four photos
        // in total.
        SelectionCreator creator = Matisse.from(this).choose(MimeType.ofAll(), true);
        creator.countable(true);
        creator.capture(true);
        creator.maxSelectable(4);
        creator.captureStrategy(new CaptureStrategy(true, "com.zensanix.supervisor.provider", "userId"));
        creator.addFilter(new ImageSizeFilter(320, 320, 5242880));
        int gridSize = (int) getResources().getDimension(R.dimen.grid_expected_size);
        creator.gridExpectedSize(gridSize);
        creator.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        creator.thumbnailScale(0.85F);
        // The listener only logs the selected paths.
        creator.setOnSelectedListener((uriList, pathList) -> Log.e("onSelected", "onSelected: pathList=" + pathList));
        creator.imageEngine(new GlideEngine());
        creator.forResult(23);
    }

    /**
     * Requests camera and storage permissions through the callback below. When none is pending,
     * onPermissionGranted runs at once and opens the picker; otherwise the system prompt is shown
     * with PERMISSION_REQUEST_CODE.
     */
    public final void requestPermissions() {
        String[] permisosRequeridos = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionBlocked() {
                // Abre los ajustes de la aplicación para conceder los permisos manualmente
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: Uri opens this app's own settings page.
                intent.setData(Uri.parse("package:" + FormularioVisita.this.getPackageName()));
                FormularioVisita.this.startActivity(intent);
            }

            @Override
            public void onPermissionGranted() {
                openImagePicker();
            }

            @Override
            public void onPermissionDenied() {
                showPermissionRationale();
            }
        };
        // The inherited permission list and callback are set before any request, so both are in
        // place by the time an answer arrives.
        permissions = permisosRequeridos;
        this.permissionCallback = callback;

        // Solo se solicitan los permisos que aún no se han concedido
        ArrayList<String> pendientes = new ArrayList<>();
        // The bound 2 matches the length of permisosRequeridos. Adding a permission means changing
        // it.
        for (int i = 0; i < 2; i++) {
            if (ContextCompat.checkSelfPermission(this, permisosRequeridos[i]) != PackageManager.PERMISSION_GRANTED) {
                pendientes.add(permisosRequeridos[i]);
            }
        }

        // Nothing missing means the picker opens without a system prompt.
        if (pendientes.isEmpty()) {
            PermissionCallback current = this.permissionCallback;
            if (current != null) {
                current.onPermissionGranted();
            }
        } else {
            ActivityCompat.requestPermissions(this, pendientes.toArray(new String[pendientes.size()]), PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * The dialog has only the negative button. Tapping it closes the dialog and starts the
     * request; closing it any other way leaves the permissions unrequested.
     */
    public final void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.permisiTitle));
        builder.setMessage(getString(R.string.permission_write_storage));
        builder.setNegativeButton(getString(R.string.please_grant_permissions), (dialog, id) -> {
            dialog.cancel();
            requestPermissions();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
