/*
 * Runs a map screen on which the signed-in user checks in and out of four kinds of stop: a client
 * visit, lunch, a bank and an office. Each stop is a Parse object pinned to the local datastore.
 * Fused location updates keep the shared ubicacion point current, recentre the map and queue a
 * Locations row, and every check-in reads that point. At start, four per-user flag objects are
 * loaded into VisitStatusViewModel LiveData; each observer records its pending flag, shows the
 * matching layout and reloads today's open record to draw its marker. Check-ins pin a record and
 * set the LiveData to true; check-outs stamp checkout fields, save, pin, set it back to false and
 * repaint today's closed records. Callback objects from the callbacks package receive this
 * fragment and the same values that the public handlers here take as parameters.
 */
package com.zensanix.supervisor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import common.util.Utils;
import app.supervisor.callbacks.ActivityFetchCallback;
import app.supervisor.callbacks.GeoPointSaveCallback;
import app.supervisor.callbacks.GeoPointSaveCallbackAlt;
import app.supervisor.callbacks.ActivitySaveCallback;
import app.supervisor.callbacks.ObjectFetchCallback;
import app.supervisor.callbacks.ContextSaveCallback;
import app.supervisor.callbacks.ContextSaveCallbackAlt;
import app.supervisor.callbacks.NearbyFindCallback;
import app.supervisor.callbacks.ImageSizeFilter;
import app.supervisor.callbacks.ParseObjectHolder;
import app.supervisor.callbacks.ActivityRegistrationCallback;
import app.supervisor.callbacks.MapToggleListener;
import app.viewmodel.ClientListViewModel;
import app.viewmodel.VisitStatusViewModel;
import permission.fragment.PermissionCallback;
import permission.fragment.PermissionFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Inherits requestMissingPermissions, hasAllPermissions and openAppSettings from
 * PermissionFragment. It receives the GoogleMap through onMapReady, so every map call guards
 * against mapa still being null.
 */
public class RegistroActividadesFragment extends PermissionFragment implements OnMapReadyCallback {
    /**
     * Read once when the fragment is constructed. Every Usuario filter, Usuario pointer and the
     * Zona, User and nombre values in this instance therefore come from the user signed in at that
     * moment. onActivityCreated fetches the current user again for its flag queries.
     */
    ParseUser usuario = ParseUser.getCurrentUser();
    /**
     * Each post site assigns a new Handler here. onDestroyView's removeCallbacksAndMessages
     * therefore reaches only the most recently created one.
     */
    Handler handler;
    /**
     * Taken from the inflated root view in onCreateView. Dialogs, string lookups and permission
     * checks all use it, so it is null until onCreateView has run.
     */
    Context context;
    //el mapa
    private SupportMapFragment mapFragment;
    //el view global para controlar al inflador
    private View rootView;
    //Linear Layout principal que incluye todos los botones
    private LinearLayout todosBotones;
    /**
     * The four per-stop spinners stand in for their buttons while a check-in is starting.
     * progressCircle is the single shared spinner that mostrarProgreso switches for any background
     * load.
     */
    private ProgressBar progressCliente, progressAlmuerzo, progressOficina, progressBanco, progressCircle;
    private FrameLayout almuerzoFrame, oficinaFrame, bancoFrame;
    private Button camaraButton, notasButton;
    /**
     * Buttons come in pairs: the plain one starts a check-in and the Out one closes the open
     * record. Each open-state layout shows exactly one Out button and hides the other seven.
     */
    private FloatingActionButton
            visitaClienteOut, visitaCliente, visitaAlmuerzoOut, visitaAlmuerzo,
            visitaOficinaOut, visitaOficina, visitaBancoOut, visitaBanco, clientesCercanosButton;
    private LottieAnimationView restingAnimation;
    private FrameLayout visitaClienteFrame, contenidoFrame;
    //ubicacion a traves de Fused Location Provider
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    //para actualizar la ubicacion del punto 0 en el mapa
    private ParseGeoPoint ubicacion;
    //mapa
    public GoogleMap mapa;
    /**
     * Filled by onClientesCercanos with one holder per client marker drawn. onMarcadorSeleccionado
     * compares tapped titles against these names. It is cleared only after the visit form returns
     * RESULT_OK, so repeated searches append the same clients again.
     */
    private List<ParseObjectHolder> clientesCercanos = new ArrayList<>();
    /**
     * The four pending flags mirror the latest value of each LiveData. They are written first in
     * each on…Pendiente handler so that verificarEstadoInicial and its posted recheck read the
     * current state.
     */
    private Boolean visitaAbiertaPendiente = false;
    private Boolean almuerzoPendiente = false;
    private Boolean bancoPendiente = false;
    private Boolean oficinaPendiente = false;
    public List<Marker> markers = new ArrayList<>();
    /**
     * Open records for each stop, or null when none is open. The Out buttons check for null before
     * confirming. The marker-tap path passes these fields on without that check.
     */
    private ParseObject clienteGestion;
    private ParseObject almuerzoGestion;
    private ParseObject bancoGestion;
    private ParseObject oficinaGestion;
    /**
     * The client-confirmation dialog currently on screen. It is kept so that a second matching tap
     * dismisses the previous dialog before showing a new one.
     */
    private Dialog dialog;
    public Boolean pendienteInicial = false;
    private ClientListViewModel clientesViewModel;
    private VisitStatusViewModel visitasViewModel;

    /**
     * Opens the Matisse picker over every MIME type, with a selection counter, camera capture and
     * at most four items. The result comes back to onActivityResult under request code 23.
     */
    private void abrirSelectorFotos() {

        Matisse matisse = Matisse.from(this);

        Set<MimeType> types = MimeType.ofAll();

        SelectionCreator spec = matisse.choose(types, true);
        spec.countable(true);
        spec.capture(true);
        spec.maxSelectable(4);
        spec.captureStrategy(new CaptureStrategy(true, "com.example.supervisor.provider", "userId"));
        // ImageSizeFilter is given 320, 320 and 1024 * 1024 * 5 = 5,242,880 as its limits.
        spec.addFilter(new ImageSizeFilter(320, 320, 1024 * 1024 * 5));
        spec.gridExpectedSize((int)(getResources().getDimension(R.dimen.grid_expected_size)));
        spec.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        spec.thumbnailScale(0.85f);
        // The selection listener only logs the chosen paths. Saving happens later in
        // onActivityResult after the user confirms.
        spec.setOnSelectedListener((uriList, pathList) -> Log.e("onSelected", "onSelected: pathList=" + pathList));

        spec.imageEngine(new GlideEngine());
        // Request code 23 must stay equal to the value onActivityResult checks before it offers to
        // save the photos.
        spec.forResult(23);

    }

    /**
     * Explains why photo permissions are needed. Its only button re-runs solicitarPermisosFotos,
     * so a second denial comes back to this same dialog.
     */
    private void mostrarDialogoPermisoFotos() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.permisiTitle));
        alertDialogBuilder.setMessage(context.getString(R.string.permission_write_storage));
        alertDialogBuilder.setNegativeButton(context.getString(R.string.please_grant_permissions),
                (dialog, which) -> {
                    dialog.cancel();
                    solicitarPermisosFotos();
                });
        alertDialogBuilder.create().show();
    }



    /**
     * Requests camera and storage permissions and routes each outcome. Granted opens the picker,
     * denied shows the explanation dialog again, and blocked sends the user to the app's system
     * settings, since the prompt can no longer appear.
     */
    private void solicitarPermisosFotos() {

        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                abrirSelectorFotos();
            }

            @Override
            public void onPermissionDenied() {
                mostrarDialogoPermisoFotos();
            }

            @Override
            public void onPermissionBlocked() {
                openAppSettings(context);
            }
        };

        // These are the same two permissions onBotonCamara checks, so a grant here lets the next
        // camera tap open the picker directly.
        requestMissingPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionCallback);

    }
    /**
     * Requests fine and coarse location through RegistroActividadesPermissionCallback, which is
     * given this fragment. The location dialog's button calls this to ask again.
     */
    private void solicitarPermisoUbicacion() {
        requestMissingPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new RegistroActividadesPermissionCallback(this));
    }

    /**
     * Has the same shape as the photo dialog. A single negative button re-requests location
     * permission through solicitarPermisoUbicacion.
     */
    public void mostrarDialogoPermisoUbicacion() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.permisiTitleLoc));
        alertDialogBuilder.setMessage(context.getString(R.string.permission_write_storage_loc));
        alertDialogBuilder.setNegativeButton(context.getString(R.string.please_grant_permissions),
                (dialog, which) -> {
                    dialog.cancel();
                    solicitarPermisoUbicacion();
                });
        alertDialogBuilder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called, which adds the download action handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.registro_actividades_fragment, container, false);

        // context has to be assigned before the location client, the permission checks and any
        // dialog below use it.
        context = rootView.getContext();
        todosBotones = rootView.findViewById(R.id.todosBotones);

        progressCliente = rootView.findViewById(R.id.progressCliente);
        progressAlmuerzo = rootView.findViewById(R.id.progressAlmuerzo);
        progressOficina = rootView.findViewById(R.id.progressOficina);
        progressBanco = rootView.findViewById(R.id.progressBanco);
        progressCircle = rootView.findViewById(R.id.progressCircle);

        visitaClienteFrame = rootView.findViewById(R.id.VisitaCliente);
        almuerzoFrame = rootView.findViewById(R.id.Almuerzo);
        oficinaFrame = rootView.findViewById(R.id.Oficina);
        bancoFrame = rootView.findViewById(R.id.Banco);

        camaraButton = rootView.findViewById(R.id.btnCamara);
        notasButton = rootView.findViewById(R.id.btnNotas);

        visitaClienteOut = rootView.findViewById(R.id.visitaClienteOut);
        visitaCliente = rootView.findViewById(R.id.visitaCliente);
        visitaAlmuerzoOut = rootView.findViewById(R.id.visitaAlmuerzoOut);
        visitaAlmuerzo = rootView.findViewById(R.id.visitaAlmuerzo);
        visitaOficinaOut = rootView.findViewById(R.id.visitaOficinaOut);
        visitaOficina = rootView.findViewById(R.id.visitaOficina);
        visitaBancoOut = rootView.findViewById(R.id.visitaBancoOut);
        visitaBanco = rootView.findViewById(R.id.visitaBanco);
        clientesCercanosButton = rootView.findViewById(R.id.ClientesCercanos);
        restingAnimation = rootView.findViewById(R.id.ltResting);
        contenidoFrame = rootView.findViewById(R.id.fmContenido);


        //ubicacion
        locationRequest = new LocationRequest();
        // Continuous updates every 5000 ms, accepted as often as every 3000 ms, at high accuracy.
        // actualizarUbicacionOnGoing registers this request.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationClient = LocationServices.getFusedLocationProviderClient(context);

        // The map is a child fragment in the layout. getMapAsync reports back through onMapReady
        // later, so mapa is null for the rest of onCreateView.
        mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.gmap);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Only fine location is checked here, while onMapReady and the update methods accept
        // coarse as well. When fine is missing, both permissions are requested through the
        // callback. Otherwise a one-shot last-location read and continuous updates start right
        // away.
        if (requireActivity().checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestMissingPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    new RegistroActividadesPermissionCallback(this));

        } else {
            actualizarUbicacion();
            actualizarUbicacionOnGoing();
        }


        // The client check-in button starts the nearby-client search rather than a dialog. Its Out
        // partner opens the visit form for the open GestionPorCerrar record, and does nothing
        // while none is loaded.
        visitaCliente.setOnClickListener(this::buscarClientesCercanos);
        visitaClienteOut.setOnClickListener(v -> {
            if (clienteGestion != null) {
                abrirFormularioVisita(clienteGestion);
            }
        });

        camaraButton.setOnClickListener(this::onBotonCamara);

        notasButton.setOnClickListener(this::onBotonNotas);

        visitaAlmuerzo.setOnClickListener(this::onBotonAlmuerzo);

        visitaAlmuerzoOut.setOnClickListener(v -> {
            if (almuerzoGestion != null) {
                confirmarCierreAlmuerzo(almuerzoGestion);
            }
        });

        visitaBanco.setOnClickListener(this::onBotonBanco);

        visitaBancoOut.setOnClickListener(v -> {
            if (bancoGestion != null) {
                confirmarCierreBanco(bancoGestion);
            }
        });

        visitaOficina.setOnClickListener(this::onBotonOficina);

        visitaOficinaOut.setOnClickListener(v -> {
            if (oficinaGestion != null) {
                confirmarCierreOficina(oficinaGestion);
            }
        });


        // Runs on every view creation, so yesterday's local Gestion records are unpinned whenever
        // the screen is rebuilt.
        eliminarVisitasAyer();

        return rootView;
    }

    /**
     * Shows a non-cancelable dialog over the single local Notas object. Borrar empties only the
     * text field; nothing is stored until guardar runs guardarNota.
     */
    public void onBotonNotas(View v) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View subView = inflater.inflate(R.layout.dialogo_nota, rootView.findViewById(R.id.registroActivityFragment), false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(subView);
        final EditText nota = subView.findViewById(R.id.etNota);
        final Button guardar = subView.findViewById(R.id.btn_save);
        final Button borrar = subView.findViewById(R.id.btn_borrar);
        final Button cerrar = subView.findViewById(R.id.btn_cerrar);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Notas");
        query.fromLocalDatastore();

        // Takes the first Notas object in the local datastore, whichever it is. On an error,
        // including when no note exists, the field stays empty.
        query.getFirstInBackground((object, e) -> {
            if (e == null) {
                nota.setText(object.getString("nota"));
            }
        });



        // The dialog is created before the listeners are attached, because cerrar needs the
        // instance to dismiss it.
        final AlertDialog alert = builder.create();

        guardar.setOnClickListener(view -> guardarNota(nota, context, view));

        cerrar.setOnClickListener(view -> {
            Utils.hideKeyboard(view);
            alert.dismiss();
        });

        borrar.setOnClickListener(view -> {
            Utils.hideKeyboard(view);
            nota.setText("");
        });

        // With cancel disabled, back and outside taps do nothing, and only cerrar closes the
        // dialog.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * If either storage or camera permission is missing, the explanation dialog comes first and
     * the request follows from its button.
     */
    public void onBotonCamara(View v) {
        if (hasAllPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            abrirSelectorFotos();
        } else {
            mostrarDialogoPermisoFotos();
        }

    }

    /**
     * Hides the lunch buttons behind a spinner and hides the other three frames before asking for
     * confirmation. Cancel, and the no-location path, bring the full initial layout back through
     * mostrarEstadoInicial.
     */
    public void onBotonAlmuerzo(View v) {
        requireActivity().runOnUiThread(() -> {
            progressAlmuerzo.setVisibility(View.VISIBLE);
            visitaAlmuerzo.setVisibility(View.GONE);
            visitaAlmuerzoOut.setVisibility(View.GONE);
        });
        requireActivity().runOnUiThread(() -> {
            visitaClienteFrame.setVisibility(View.GONE);
            oficinaFrame.setVisibility(View.GONE);
            bancoFrame.setVisibility(View.GONE);
        });

        // The point is copied into a local so that the dialog saves the location as it was when
        // the button was tapped, even if newer fixes replace ubicacion while the dialog is open.
        ParseGeoPoint puntoActual = ubicacion;
        // Both a fix and a ready map are required. Without either, no record is created and the
        // not-located alert is shown.
        if (puntoActual != null && mapa != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getString(R.string.almuerzo_title));
            alertDialogBuilder.setMessage(context.getString(R.string.almuerzo_title_mensaje));
            alertDialogBuilder.setIcon(R.drawable.marker_almuerzo_visitado);
            alertDialogBuilder.setPositiveButton(context.getString(R.string.si_marcar),
                    (dialog, id) -> {
                        dialog.cancel();
                        // guardarAlmuerzoEntrada pins the record. Its callback then clears the map
                        // and sets openLunch, which leads to the open-lunch layout.
                        guardarAlmuerzoEntrada(puntoActual);
                    });
            alertDialogBuilder.setNegativeButton(context.getString(R.string.cancelar),
                    (dialog, id) -> {
                        dialog.cancel();
                        mostrarEstadoInicial();
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            mostrarEstadoInicial();
            Utils.showAlert(context,
                    context.getString(R.string.sin_localizar),
                    context.getString(R.string.sin_localizar_mensaje));
        }
    }

    /**
     * Same flow as lunch, for the bank: the bank buttons become a spinner and the lunch, office
     * and client frames are hidden until the dialog resolves.
     */
    public void onBotonBanco(View v) {
        requireActivity().runOnUiThread(() -> {
            progressBanco.setVisibility(View.VISIBLE);
            visitaBanco.setVisibility(View.GONE);
            visitaBancoOut.setVisibility(View.GONE);
        });
        requireActivity().runOnUiThread(() -> {
            almuerzoFrame.setVisibility(View.GONE);
            oficinaFrame.setVisibility(View.GONE);
            visitaClienteFrame.setVisibility(View.GONE);
        });

        ParseGeoPoint puntoActual = ubicacion;
        if (puntoActual != null && mapa != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getString(R.string.banco_title));
            alertDialogBuilder.setMessage(context.getString(R.string.banco_title_mensaje));
            alertDialogBuilder.setIcon(R.drawable.marker_banco_visitado);
            alertDialogBuilder.setPositiveButton(context.getString(R.string.si_marcar),
                    (dialog, id) -> {
                        dialog.cancel();
                        // On confirmation the bank record is pinned with the point captured when
                        // the button was tapped.
                        guardarBancoEntrada(puntoActual);
                    });
            alertDialogBuilder.setNegativeButton(context.getString(R.string.cancelar),
                    (dialog, id) -> {
                        dialog.cancel();
                        mostrarEstadoInicial();
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            mostrarEstadoInicial();
            Utils.showAlert(context,
                    context.getString(R.string.sin_localizar),
                    context.getString(R.string.sin_localizar_mensaje));
        }
    }

    /**
     * Same flow as lunch, for the office: the office buttons become a spinner and the lunch,
     * client and bank frames are hidden.
     */
    public void onBotonOficina(View v) {
        requireActivity().runOnUiThread(() -> {
            progressOficina.setVisibility(View.VISIBLE);
            visitaOficina.setVisibility(View.GONE);
            visitaOficinaOut.setVisibility(View.GONE);
        });
        requireActivity().runOnUiThread(() -> {
            almuerzoFrame.setVisibility(View.GONE);
            visitaClienteFrame.setVisibility(View.GONE);
            bancoFrame.setVisibility(View.GONE);
        });
        ParseGeoPoint puntoActual = ubicacion;
        if (puntoActual != null && mapa != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getString(R.string.oficina_title));
            alertDialogBuilder.setMessage(context.getString(R.string.oficina_title_mensaje));
            alertDialogBuilder.setIcon(R.drawable.marker_oficina_visitada);
            alertDialogBuilder.setPositiveButton(context.getString(R.string.si_marcar),
                    (dialog, id) -> {
                        dialog.cancel();
                        // On confirmation the office record is pinned with the captured point.
                        guardarOficinaEntrada(puntoActual);
                    });
            alertDialogBuilder.setNegativeButton(context.getString(R.string.cancelar),
                    (dialog, id) -> {
                        dialog.cancel();
                        mostrarEstadoInicial();

                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            mostrarEstadoInicial();
            Utils.showAlert(context,
                    context.getString(R.string.sin_localizar),
                    context.getString(R.string.sin_localizar_mensaje));
        }
    }

    /**
     * Both ViewModels are scoped to the activity, so their LiveData values outlive this fragment's
     * view. Observers are tied to the view lifecycle and detach in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clientesViewModel = new ViewModelProvider(requireActivity()).get(ClientListViewModel.class);
        visitasViewModel = new ViewModelProvider(requireActivity()).get(VisitStatusViewModel.class);
        // The nearby-clients button is shown only while the client list is not empty, and it
        // receives a MapToggleListener built with that list.
        clientesViewModel.loadClients(null).observe(getViewLifecycleOwner(), list -> {
            if (list.isEmpty()) {
                clientesCercanosButton.setVisibility(View.GONE);
            } else {
                clientesCercanosButton.setVisibility(View.VISIBLE);
                clientesCercanosButton.setOnClickListener(new MapToggleListener(this, list));
            }
        });

        // The Estado flag for this user chooses between the map container and the resting
        // animation through mostrarMapa.
        ParseUser usuarioEstado = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> queryEstado = ParseQuery.getQuery("Estado");
        queryEstado.fromLocalDatastore();
        queryEstado.whereEqualTo("User", usuarioEstado);
        // The first matching Estado object, or the error, goes to the ViewModel, and the active
        // LiveData then drives the observer below.
        queryEstado.getFirstInBackground(visitasViewModel::onActiveLoaded);
        visitasViewModel.active.observe(getViewLifecycleOwner(), activo -> {
            if (activo) {
                mostrarMapa(true);
                Log.i("estado", "activo");
            } else {
                mostrarMapa(false);
                Log.i("estado", "inactivo");
            }
        });

        // Each of the four queries follows one pattern: read this user's flag object from the
        // local datastore, pass it to the ViewModel, and observe the resulting LiveData with the
        // matching on…Pendiente handler. Results arrive in any order.
        ParseUser usuarioVisita = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> queryVisita = ParseQuery.getQuery("EstadoVisita");
        queryVisita.fromLocalDatastore();
        queryVisita.whereEqualTo("User", usuarioVisita);
        queryVisita.getFirstInBackground(visitasViewModel::onClientVisitLoaded);
        visitasViewModel.openVisitByClient.observe(getViewLifecycleOwner(), this::onVisitaPendiente);

        ParseUser usuarioAlmuerzo = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> queryAlmuerzo = ParseQuery.getQuery("Almuerzo");
        queryAlmuerzo.fromLocalDatastore();
        queryAlmuerzo.whereEqualTo("User", usuarioAlmuerzo);
        queryAlmuerzo.getFirstInBackground(visitasViewModel::onLunchLoaded);
        visitasViewModel.openLunch.observe(getViewLifecycleOwner(), this::onAlmuerzoPendiente);

        ParseUser usuarioBanco = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> queryBanco = ParseQuery.getQuery("Banco");
        queryBanco.fromLocalDatastore();
        queryBanco.whereEqualTo("User", usuarioBanco);
        queryBanco.getFirstInBackground(visitasViewModel::onBankLoaded);
        visitasViewModel.openBank.observe(getViewLifecycleOwner(), this::onBancoPendiente);

        ParseUser usuarioOficina = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> queryOficina = ParseQuery.getQuery("Oficina");
        queryOficina.fromLocalDatastore();
        queryOficina.whereEqualTo("User", usuarioOficina);
        queryOficina.getFirstInBackground(visitasViewModel::onOfficeLoaded);
        visitasViewModel.openOffice.observe(getViewLifecycleOwner(), this::onOficinaPendiente);

    }

    /**
     * Repaints this user's records whose checkOut_Fecha equals the value from Utils.currentDate(). It is called
     * after each close, once the map has been cleared.
     */
    private void consultarVisitasCerradas() {
        // Filtered by this user and by today's checkout date. Only records that have been closed
        // today come back, and open ones are left out.
        Log.d("RegistroActividadesFrag", "queryLocalVisitasCerradas() called");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Gestion");
        // ClientePointer is included because pintarGestionesVisitadas reads the client's Nombre
        // for each client marker.
        query.include("ClientePointer");
        query.fromLocalDatastore();
        String fechaHoy = Utils.currentDate();
        query.whereEqualTo("checkOut_Fecha", fechaHoy);
        query.whereEqualTo("Usuario", usuario);

        query.findInBackground(this::pintarGestionesVisitadas);

    }

    /**
     * Receives today's open client visit from the GestionPorCerrar query. On success the record is
     * kept in clienteGestion, and its marker gets the actividad_sin_definir title, which
     * onMarcadorSeleccionado matches to reopen the visit form. On any error, including no match,
     * the initial layout returns and the stored visit flag is set to false.
     */
    public void onClienteConsultado(ParseObject object, ParseException e) {
        if (e == null) {
            clienteGestion = object;
            ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("Coord_Actividad");
            if (parseGeoPoint != null) {
                if (mapa != null) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie_out));
                    marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                    marker.title(context.getString(R.string.actividad_sin_definir));
                    marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn"));
                    mapa.addMarker(marker);
                }
            }
            // The UI changes are posted instead of run inline, so they run on this Handler's
            // looper after the current callback returns.
            handler = new Handler();
            handler.post(() -> {
                mostrarBotonesCamaraNotas(true);
                mostrarProgreso(false);
            });
        } else {
            handler = new Handler();
            handler.post(() -> {
                mostrarEstadoInicial();
                // Only the stored EstadoVisita flag is written here. openVisitByClient keeps its
                // value, so visitaAbiertaPendiente stays true until that LiveData changes.
                cambiarEstadoVisita(false);
                mostrarProgreso(false);
            });
        }
    }

    /**
     * Receives today's open lunch record. Its marker title is the Gestion value, which is "*"
     * followed by the almuerzo string while the record is open, so tapping it routes to
     * confirmarCierreAlmuerzo. A failed lookup resets the layout and writes the Almuerzo flag as
     * false.
     */
    public void onAlmuerzoConsultado(ParseObject object, ParseException e) {
        if (e == null) {
            almuerzoGestion = object;
            ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("Coord_Actividad");
            if (parseGeoPoint != null && mapa != null) {
                MarkerOptions marker = new MarkerOptions();
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_almue_out));
                marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                marker.title(object.getString("Gestion"));
                marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn"));
                mapa.addMarker(marker);
            }
            // Unlike the error branch, the success branch hides the spinner directly and does not
            // post it.
            mostrarProgreso(false);
        } else {
            handler = new Handler();
            handler.post(() -> {
                mostrarEstadoInicial();
                cambiarEstadoAlmuerzo(false);
                mostrarProgreso(false);
            });
            Log.i("visitaAlmuerzo", "falseq");
        }
    }

    /**
     * Bank counterpart of onAlmuerzoConsultado. The marker titled "*" followed by the banco string
     * routes taps to confirmarCierreBanco, and a failed lookup writes the Banco flag as false.
     */
    public void onBancoConsultado(ParseObject object, ParseException e) {
        if (e == null) {
            bancoGestion = object;
            ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("Coord_Actividad");
            if (parseGeoPoint != null && mapa != null) {
                MarkerOptions marker = new MarkerOptions();
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_banco_out));
                marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                marker.title(object.getString("Gestion"));
                marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn"));
                mapa.addMarker(marker);
            }
            mostrarProgreso(false);
        } else {
            handler = new Handler();
            handler.post(() -> {
                mostrarEstadoInicial();
                cambiarEstadoBanco(false);
                mostrarProgreso(false);
            });
        }
    }

    /**
     * Office counterpart. The "*" plus Oficina title routes taps to confirmarCierreOficina, and a
     * failed lookup writes the Oficina flag as false.
     */
    public void onOficinaConsultada(ParseObject object, ParseException e) {
        if (e == null) {
            oficinaGestion = object;
            ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("Coord_Actividad");
            if (parseGeoPoint != null && mapa != null) {
                MarkerOptions marker = new MarkerOptions();
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_oficina_out));
                marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                marker.title(object.getString("Gestion"));
                marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn"));
                mapa.addMarker(marker);
            }
            mostrarProgreso(false);
        } else {
            handler = new Handler();
            handler.post(() -> {
                mostrarEstadoInicial();
                cambiarEstadoOficina(false);
                mostrarProgreso(false);
            });

        }
    }

    /**
     * Draws one marker per closed record that has a coordinate, choosing the icon and title by
     * comparing Tipo with four localized strings. A record whose Tipo matches none of them is
     * skipped. An error or a null map draws nothing.
     */
    public void pintarGestionesVisitadas(List<ParseObject> list, ParseException e) {
        if (e == null && mapa != null) {
            for (ParseObject object : list) {
                ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("Coord_Actividad");

                if (parseGeoPoint != null) {
                    String tipo = object.getString("Tipo");
                    // Client titles come from ClientePointer's Nombre. requireNonNull throws if a
                    // client record has no pointer, which stops the loop.
                    if (tipo != null && tipo.equals(context.getString(R.string.cliente))) {
                        MarkerOptions marker = new MarkerOptions();
                        marker.draggable(true);
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie_visitado));
                        marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                        marker.title(Objects.requireNonNull(object.getParseObject("ClientePointer")).getString("Nombre"));
                        marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn") + ", " +
                                context.getString(R.string.hora_out) + " " + object.getString("hora_checkOut") + ", " +
                                context.getString(R.string.gestion) + " " + object.getString("Gestion"));
                        mapa.addMarker(marker);
                    }
                    // Lunch, bank and office titles start with the visita_a string. A tap on one
                    // of them enters the nearby-client loop in onMarcadorSeleccionado and matches
                    // only a client whose Nombre equals the text after that prefix.
                    if (tipo != null && tipo.equals(context.getString(R.string.lunch))) {
                        MarkerOptions marker = new MarkerOptions();
                        marker.draggable(true);
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_almuerzo_visitado));
                        marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                        marker.title(context.getString(R.string.visita_a) + " " + context.getString(R.string.almuerzo));
                        marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn") + ", " +
                                context.getString(R.string.hora_out) + " " + object.getString("hora_checkOut") + ", " +
                                context.getString(R.string.gestion));
                        mapa.addMarker(marker);
                    }
                    if (tipo != null && tipo.equals(context.getString(R.string.banco_))) {
                        MarkerOptions marker = new MarkerOptions();
                        marker.draggable(true);
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_banco_visitado));
                        marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                        marker.title(context.getString(R.string.visita_a) + " " + context.getString(R.string.banco));
                        marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn") + ", " +
                                context.getString(R.string.hora_out) + " " + object.getString("hora_checkOut") + ", " +
                                context.getString(R.string.gestion));
                        mapa.addMarker(marker);
                    }
                    if (tipo != null && tipo.equals(context.getString(R.string.oficina))) {
                        MarkerOptions marker = new MarkerOptions();
                        marker.draggable(true);
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_oficina_visitada));
                        marker.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                        marker.title(context.getString(R.string.visita_a) + " " + context.getString(R.string.Oficina));
                        marker.snippet(context.getString(R.string.hora_in) + " " + object.getString("hora_checkIn") + ", " +
                                context.getString(R.string.hora_out) + " " + object.getString("hora_checkOut") + ", " +
                                context.getString(R.string.gestion));
                        mapa.addMarker(marker);
                    }
                }
            }
        }
    }

    /**
     * Adds the actividad_menu items, including the download action handled below.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actividad_menu, menu);
    }

    /**
     * The download action reads the local Gestion records closed today, checks each one on the
     * server through sincronizarGestion, then uploads the whole list with saveAllInBackground. An
     * empty result still counts as success and shows the updated-list toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_download) {
            Log.d("RegistroActividadesFrag", "uploadVisitas() called");
            mostrarProgreso(true);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Gestion");
            String fechaHoy = Utils.currentDate();
            // No Usuario filter is applied here, so every locally pinned record with today's
            // checkout date is included.
            query.whereEqualTo("checkOut_Fecha", fechaHoy);
            query.fromLocalDatastore();
            query.findInBackground((gestiones, e) -> {
                if (e == null) {
                    Log.d("RegistroActividadesFrag", "uploadVisitasQuery");
                    mostrarProgreso(false);
                    Utils.showToast(requireContext().getApplicationContext(), context.getString(R.string.lista_visistas_actualizada));
                    for (ParseObject object : gestiones) {
                        sincronizarGestion(object);
                    }
                    ParseObject.saveAllInBackground(gestiones);
                } else {
                    Log.e("RegistroActividadesFrag", "uploadVisitasQueryError");
                    mostrarProgreso(false);
                    Utils.showToast(requireContext().getApplicationContext(), context.getString(R.string.no_existe_visitas));

                }
            });
        }


        // Returns false for every item, including the handled one, so the menu event is not
        // reported as consumed.
        return false;
    }

    /**
     * Keeps the map and, if fine or coarse location is granted right now, enables the my-location
     * layer, paints today's closed records and installs the marker tap handler. Without permission
     * at this point, none of the three run for this map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mapa.setMyLocationEnabled(true);
            consultarVisitasCerradas();
            mapa.setOnMarkerClickListener(this::onMarcadorSeleccionado);
        }
    }

    /**
     * Forwards results to a callback held only weakly, so the location provider keeps a strong
     * reference to the wrapper and not to the fragment's callback. The fragment keeps
     * locationCallback in a field, so forwarding continues for as long as the fragment instance is
     * reachable.
     */
    public static class WeakLocationCallback extends LocationCallback {
        WeakReference<LocationCallback> callbackRef;

        public WeakLocationCallback(LocationCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onLocationResult(locationResult);
            }
        }

    }

    /**
     * Handles each location in a result, so a batched result updates ubicacion and queues a
     * Locations row once per entry. Nothing at all is recorded while mapa is null.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            List<Location> locationList = locationResult.getLocations();
            for (Location location : locationList) {
                if (location != null) {
                    if (mapa != null) {
                        ubicacion = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
                        LatLng frame = new LatLng(location.getLatitude(), location.getLongitude());
                        guardarUbicacion(ubicacion);

                        // The camera moves only in three cases. At the maximum or minimum zoom it
                        // jumps to the new point at zoom 15. At exactly 15 it follows the point at
                        // 15. At any other zoom, such as 12, the view is left where the user put
                        // it.
                        if (mapa.getCameraPosition().zoom == mapa.getMaxZoomLevel()) {
                            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(frame, 15));
                        } else if (mapa.getCameraPosition().zoom == mapa.getMinZoomLevel()) {
                            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(frame, 15));
                        } else if (mapa.getCameraPosition().zoom == 15) {
                            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(frame, mapa.getCameraPosition().zoom));
                        }
                    }
                }
            }
        }
    };
    /**
     * This wrapper is the instance that is registered and later removed. removeLocationUpdates
     * needs the same object, so it must not be rebuilt.
     */
    private LocationCallback weakLocationCallback = new WeakLocationCallback(locationCallback);


    /**
     * One-shot read of the cached last location, with the listener bound to the activity's
     * lifecycle. A null result, meaning no cached fix, is ignored. Unlike the continuous callback,
     * it saves the Locations row even before the map is ready.
     */
    public void actualizarUbicacion() {
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Task<Location> locationTask = locationClient.getLastLocation();
            locationTask.addOnCompleteListener(requireActivity(), task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    ubicacion = new ParseGeoPoint(task.getResult().getLatitude(), task.getResult().getLongitude());
                    LatLng frame = new LatLng(task.getResult().getLatitude(), task.getResult().getLongitude());
                    guardarUbicacion(ubicacion);
                    if (mapa != null) {
                        if (mapa.getCameraPosition().zoom == mapa.getMaxZoomLevel()) {
                            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(frame, 15));
                        } else if (mapa.getCameraPosition().zoom == mapa.getMinZoomLevel()) {
                            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(frame, 15));
                        } else if (mapa.getCameraPosition().zoom == 15) {
                            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(frame, mapa.getCameraPosition().zoom));
                        }
                    }
                }
            });


        }
    }

    /**
     * Registers the wrapper for continuous updates. They are delivered on the looper of the thread
     * that calls this, and nothing is registered without location permission.
     */
    void actualizarUbicacionOnGoing() {
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient.requestLocationUpdates(locationRequest, weakLocationCallback, Looper.myLooper());
        }
    }

    /**
     * Searches local Clientes in the user's Ciudad zone within a small radius of the current
     * point. NearbyFindCallback receives the map, context and point, the same values
     * onClientesCercanos takes. Without a fix or a map the initial layout returns with the
     * not-located alert.
     */
    public void buscarClientesCercanos(View v) {
        if (ubicacion != null && mapa != null) {
            requireActivity().runOnUiThread(() -> {
                progressCliente.setVisibility(View.VISIBLE);
                visitaCliente.setVisibility(View.GONE);
                visitaClienteOut.setVisibility(View.GONE);
            });
            requireActivity().runOnUiThread(() -> {
                almuerzoFrame.setVisibility(View.GONE);
                oficinaFrame.setVisibility(View.GONE);
                bancoFrame.setVisibility(View.GONE);
            });

            Log.d("RegistroActividadesFrag", "searchNearCliente() called with: mUbicacion = [" + ubicacion + "], map = [" + mapa + "], context = [" + context + "]");
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Clientes");
            query.fromLocalDatastore();
            query.whereEqualTo("Zona", usuario.getString("Ciudad"));
            // radio de busqueda expresado en radianes
            query.whereWithinRadians("Ubicacion", ubicacion, 1.5696123057604773e-05);
            query.findInBackground(new NearbyFindCallback(this, mapa, context, ubicacion));
        } else {
            mostrarEstadoInicial();
            Utils.showAlert(context,
                    context.getString(R.string.sin_localizar),
                    context.getString(R.string.sin_localizar_mensaje));
        }
    }

    /**
     * Dispatches on the marker title prefix. visita_a titles offer to register a visit with the
     * matching nearby client, actividad_sin_definir reopens the visit form, and "*"-prefixed
     * titles offer to close the open lunch, bank or office. Returns false, so the map still
     * applies its default behaviour of showing the info window and centring on the marker.
     */
    public boolean onMarcadorSeleccionado(Marker marker) {

        String selectedMarkerString = marker.getTitle();
        if (marker.getTitle().startsWith(context.getString(R.string.visita_a))) {
            for (ParseObjectHolder cliente : clientesCercanos) {
                String clienteNombre = cliente.objeto.getString("Nombre");
                String stringToRemove = context.getString(R.string.visita_a) + " ";
                // The prefix and one space are stripped before the comparison. A title made of
                // visita_a, a space and a name is compared against each holder's Nombre, and
                // repeated passes leave it unchanged.
                selectedMarkerString = selectedMarkerString.replace(stringToRemove, "");
                if (selectedMarkerString.equals(clienteNombre)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(context.getString(R.string.seleccion_cliente));
                    builder.setIcon(R.mipmap.ic_cliente_round);
                    builder.setMessage(context.getString(R.string.desea_registrar) + " " + marker.getTitle() + context.getString(R.string.question_mark));
                    builder.setPositiveButton(context.getString(R.string.si),
                            (dialog, which) -> registrarVisitaCliente(marker, cliente, dialog, which));
                    builder.setNeutralButton(context.getString(R.string.no),
                            (dialog, which) -> dialog.cancel());
                    builder.create();
                    // If the same client sits in the list more than once after repeated searches,
                    // each match replaces the previous dialog, and only the last one stays on
                    // screen.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = builder.show();

                }
            }
        }
        // This title only belongs to the open-visit marker drawn in onClienteConsultado, so
        // clienteGestion is the record that onClienteConsultado stored.
        if (marker.getTitle().startsWith(context.getString(R.string.actividad_sin_definir))) {
            abrirFormularioVisita(clienteGestion);
        }
        if (marker.getTitle().startsWith("*" + context.getString(R.string.almuerzo))) {
            confirmarCierreAlmuerzo(almuerzoGestion);
        }
        if (marker.getTitle().startsWith("*" + context.getString(R.string.banco))) {
            confirmarCierreBanco(bancoGestion);
        }
        if (marker.getTitle().startsWith("*" + context.getString(R.string.Oficina))) {
            confirmarCierreOficina(oficinaGestion);
        }
        return false;
    }

    /**
     * The check-in point is the client's own marker position, not the user's fix, and the marker
     * title becomes Descripcion.
     */
    private void registrarVisitaCliente(Marker marker, ParseObjectHolder cliente, DialogInterface dialog, int which) {
        guardarVisitaEntrada(new ParseGeoPoint(marker.getPosition().latitude, marker.getPosition().longitude), marker.getTitle(), cliente.objeto);
        Log.i("count", Objects.requireNonNull(cliente.objeto.getString("Nombre")));
    }

    /**
     * This query runs against the server, not the local datastore. It matches on every identifying
     * field at once, so a record that differs in any one of them, such as Descripcion, counts as
     * absent.
     */
    private void sincronizarGestion(ParseObject object) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Gestion");
        String fecha_in = object.getString("checkIn_Fecha");
        query.whereEqualTo("checkIn_Fecha", fecha_in);
        String hora_in = object.getString("hora_checkIn");
        query.whereEqualTo("hora_checkIn", hora_in);
        String checkOut_fecha = object.getString("checkOut_Fecha");
        query.whereEqualTo("checkOut_Fecha", checkOut_fecha);
        String descripcion = object.getString("Descripcion");
        query.whereEqualTo("Descripcion", descripcion);
        String cliente = object.getString("Cliente");
        query.whereEqualTo("Cliente", cliente);
        String tipo = object.getString("Tipo");
        query.whereEqualTo("Tipo", tipo);
        ParseObject clientePointer = object.getParseObject("ClientePointer");
        // ClientePointer is compared as a pointer, so the server match also requires the same
        // client object.
        query.whereEqualTo("ClientePointer", clientePointer);

        // ObjectFetchCallback receives this fragment and the local record, which lines up with
        // verificarVisitaExistente's gestion parameter.
        query.getFirstInBackground(new ObjectFetchCallback(this, object));
    }

    /**
     * getFirstInBackground reports "no match" as a ParseException rather than as a null result.
     * The error branch is therefore the normal "not yet on the server" path; the row itself goes up
     * with saveAllInBackground, so no copy is saved there.
     */
    public void verificarVisitaExistente(ParseObject gestion, ParseObject existente, ParseException e) {

        // A successful lookup with a null result builds a separate server copy through
        // guardarCopiaGestion. A found row is left untouched.
        if (e == null) {
            if (existente == null) {
                guardarCopiaGestion(gestion);
                Log.i("visitado", "NO existe visita");
            } else {
                Log.i("visitado", "Si existe visita");
            }
        } else {
            Log.i("visitado", "NO existe visita");
        }

    }

    /**
     * Builds a new Gestion and copies each field only when the source has a value, so an absent
     * field stays absent and is not written as null. Cliente is taken from ClientePointer's Nombre
     * rather than from the source's Cliente string.
     */
    private void guardarCopiaGestion(ParseObject object) {
        ParseObject gestion = new ParseObject("Gestion");
        gestion.put("Usuario", usuario);
        if (object.getParseGeoPoint("Coord_Actividad") != null) {
            gestion.put("Coord_Actividad", Objects.requireNonNull(object.getParseGeoPoint("Coord_Actividad")));
        }
        if (object.getString("checkIn_Fecha") != null) {
            gestion.put("checkIn_Fecha", Objects.requireNonNull(object.getString("checkIn_Fecha")));
        }
        if (object.getDate("checkIn_Date") != null) {
            gestion.put("checkIn_Date", Objects.requireNonNull(object.getDate("checkIn_Date")));
        }
        if (object.getString("hora_checkIn") != null) {
            gestion.put("hora_checkIn", Objects.requireNonNull(object.getString("hora_checkIn")));
        }
        if (object.getParseObject("ClientePointer") != null) {
            gestion.put("ClientePointer", Objects.requireNonNull(object.getParseObject("ClientePointer")));
        }
        if (object.getParseObject("ClientePointer") != null
                && Objects.requireNonNull(object.getParseObject("ClientePointer")).getString("Nombre") != null) {
            gestion.put("Cliente", Objects.requireNonNull(Objects.requireNonNull(object.getParseObject("ClientePointer")).getString("Nombre")));
        }
        if (object.getString("Tipo") != null) {
            gestion.put("Tipo", Objects.requireNonNull(object.getString("Tipo")));
        }
        if (object.getString("Descripcion") != null) {
            gestion.put("Descripcion", Objects.requireNonNull(object.getString("Descripcion")));
        }
        if (object.getString("NumOrden") != null) {
            gestion.put("NumOrden", Objects.requireNonNull(object.getString("NumOrden")));
        }
        if (object.getString("Gestion") != null) {
            gestion.put("Gestion", Objects.requireNonNull(object.getString("Gestion")));
        }
        if (object.getString("hora_checkOut") != null) {
            gestion.put("hora_checkOut", Objects.requireNonNull(object.getString("hora_checkOut")));
        }
        if (object.getString("checkOut_Fecha") != null) {
            gestion.put("checkOut_Fecha", Objects.requireNonNull(object.getString("checkOut_Fecha")));
        }
        if (object.getString("Monto_Desc") != null) {
            gestion.put("Monto_Desc", Objects.requireNonNull(object.getString("Monto_Desc")));
        }
        if (object.getDate("checkOut_Date") != null) {
            gestion.put("checkOut_Date", Objects.requireNonNull(object.getDate("checkOut_Date")));
        }

        // Zona and User come from the current user. requireNonNull throws before the save if the
        // user has no Ciudad or nombre.
        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));
        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));

        // Saved without a callback, so a failure is not reported.
        gestion.saveInBackground();
    }


    /**
     * Hides the keyboard, then looks up the existing local note. ActivityFetchCallback carries the
     * field and context on to onNotaConsultada.
     */
    private void guardarNota(EditText nota, Context context, View v) {
        Utils.hideKeyboard(v);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Notas");
        query.fromLocalDatastore();
        query.getFirstInBackground(new ActivityFetchCallback(this, nota, context));
    }

    /**
     * Keeps a single local note by replacing it. When one exists it is unpinned and a new object
     * is pinned, with an empty field stored as an empty string. When the lookup fails, including
     * when no note exists yet, the new note is pinned with the field's text.
     */
    public void onNotaConsultada(EditText nota, Context context, ParseObject notaAnterior, ParseException e) {
        if (e == null) {
            notaAnterior.unpinInBackground();
            ParseObject notaNueva = new ParseObject("Notas");
            if (TextUtils.isEmpty(nota.getText())) {
                notaNueva.put("nota", "");
            } else {
                notaNueva.put("nota", nota.getText().toString());
            }
            notaNueva.pinInBackground(new ContextSaveCallback(this, context));
        } else {
            ParseObject notaNueva = new ParseObject("Notas");
            notaNueva.put("nota", nota.getText().toString());
            notaNueva.pinInBackground(new ContextSaveCallbackAlt(this, context));
        }
    }

    /**
     * Shows the saved toast only on success. A failed pin produces no message.
     */
    public void onNotaGuardadaLocal(Context context, ParseException e) {
        if (e == null) {
            Utils.showToast(requireContext().getApplicationContext(), context.getString(R.string.guardado_nota));

        }

    }

    /**
     * Identical to onNotaGuardadaLocal. Each of the two pin paths in onNotaConsultada is handed
     * its own callback class.
     */
    public void onNotaGuardada(Context context, ParseException e) {
        if (e == null) {
            Utils.showToast(requireContext().getApplicationContext(), context.getString(R.string.guardado_nota));

        }

    }

    /**
     * Sends the open GestionPorCerrar record to FormularioVisita as the "cliente" extra. Request
     * code 5 must match the check in onActivityResult, which resets the visit state on RESULT_OK.
     */
    private void abrirFormularioVisita(ParseObject clienteGestion) {
        Intent intent = new Intent(context, FormularioVisita.class);
        intent.putExtra("cliente", clienteGestion);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 5);
    }

    /**
     * Creates the open client visit in GestionPorCerrar, pinned locally only. The sin_definir
     * checkout time and the actividad_sin_definir Gestion value are exactly what
     * onVisitaPendiente's query filters on, so changing either breaks the reload of an open visit.
     */
    private void guardarVisitaEntrada(ParseGeoPoint markerPoint, String descripcion, ParseObject cliente) {
        Log.d("RegistroActividadesFrag", "saveVisistaIn() called with: markerPoint = [" + markerPoint + "], cliente = [" + descripcion + "], clienteCliente = [" + cliente + "]");

        ParseObject gestion = new ParseObject("GestionPorCerrar");
        gestion.put("Usuario", usuario);
        gestion.put("Coord_Actividad", markerPoint);
        gestion.put("checkIn_Fecha", Utils.currentDate());
        gestion.put("checkIn_Date", new Date());
        gestion.put("hora_checkIn", Utils.currentTime());
        gestion.put("ClientePointer", cliente);
        gestion.put("Cliente", Objects.requireNonNull(cliente.getString("Nombre")));
        gestion.put("Tipo", "cliente");
        gestion.put("Gestion", context.getString(R.string.actividad_sin_definir));
        gestion.put("Monto_Desc", "");
        gestion.put("Descripcion", descripcion);
        gestion.put("hora_checkOut", context.getString(R.string.sin_definir));

        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));

        // ActivitySaveCallback receives the client, the point and the description, the same values
        // onVisitaPinGuardada uses to retry.
        SaveCallback saveCallback = new ActivitySaveCallback(this, cliente, markerPoint, descripcion);
        gestion.pinInBackground(saveCallback);

    }

    //respuesta de la busqueda de clientes cercanos
    public void onClientesCercanos(GoogleMap map, Context context, ParseGeoPoint point, List<ParseObject> list, ParseException e) {
        // A null or empty list, including the one that comes with a query error, leads to the
        // no-clients alert and the initial layout. Each client with a Ubicacion gets a marker
        // titled visita_a plus its name and is added to clientesCercanos.
        if (list != null && !list.isEmpty()) {
            for (ParseObject object : list) {
                ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("Ubicacion");
                if (parseGeoPoint != null) {
                    LatLng frame = new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());
                    ParseObjectHolder clienteParse = new ParseObjectHolder();
                    MarkerOptions marker = new MarkerOptions();

                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie));
                    marker.title(context.getString(R.string.visita_a) + " " + object.getString("Nombre"));
                    marker.position(frame);
                    marker.draggable(true);
                    marker.snippet(object.getString("Direccion"));
                    Marker markerMapa = map.addMarker(marker);
                    // Only the last marker's info window stays open, because the map shows a
                    // single info window at a time.
                    markerMapa.showInfoWindow();

                    clienteParse.objeto = (object);
                    clientesCercanos.add(clienteParse);
                }
            }
            // The camera moves only when more than one client was found. With one result it stays
            // where it was.
            if (list.size() > 1) {
                LatLng frame = new LatLng(point.getLatitude(), point.getLongitude());
                if (mapa != null) {
                    mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(frame, 25));
                }
            }
            // Only the spinner is hidden. The client buttons stay hidden, and the client is chosen
            // by tapping its marker.
            progressCliente.setVisibility(View.GONE);
        } else {
            String titulo = context.getString(R.string.sin_cliente_cercanos);
            String mensajeError = context.getString(R.string.no_cliente_cercano);
            new AlertDialog.Builder(context)
                    .setTitle(titulo).
                    setIcon(R.mipmap.ic_error)
                    .setMessage(mensajeError)
                    .setPositiveButton(context.getString(R.string.ok), Utils::dismiss)
                    .show();
            mostrarEstadoInicial();
        }
    }

    /**
     * Each of the four pending handlers calls this after storing its flag. The initial layout is
     * queued only when all four are false.
     */
    private void verificarEstadoInicial() {
        Log.d("RegistroActividadesFrag", "checkSiEsInicial() called");
        if (!visitaAbiertaPendiente && !oficinaPendiente
                && !bancoPendiente && !almuerzoPendiente) {
            handler = new Handler();
            // For example, a false visit emission queues the post while the other flags still hold
            // their initial false. If a true lunch emission lands before the post runs,
            // mostrarEstadoInicialSiLibre finds lunch pending and leaves its layout alone.
            handler.post(this::mostrarEstadoInicialSiLibre);
            Log.d("RegistroActividadesFrag", "estadoinicial");
        }
    }

    // An open state restored after the post was queued keeps its own layout.
    private void mostrarEstadoInicialSiLibre() {
        if (!visitaAbiertaPendiente && !oficinaPendiente && !bancoPendiente && !almuerzoPendiente) {
            mostrarEstadoInicial();
        }
    }

    /**
     * Driven by the openVisitByClient LiveData. When true, the view switches to the open-visit layout
     * and reloads today's open client visit from the local datastore. When false, the persisted
     * EstadoVisita flag is cleared.
     */
    public void onVisitaPendiente(Boolean pendiente) {
        // The flag is stored before anything else so that the verificarEstadoInicial call at the
        // end sees the new value.
        visitaAbiertaPendiente = pendiente;
        if (pendiente) {
            handler = new Handler();
            handler.post(this::mostrarEstadoVisitaAbierta);
            Log.d("RegistroActividadesFrag", "queryLocalVisitaPendiente() called");
            mostrarProgreso(true);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("GestionPorCerrar");
            query.fromLocalDatastore();
            query.include("ClientePointer");
            String fechaHoy = Utils.currentDate();
            query.whereEqualTo("checkIn_Fecha", fechaHoy);
            query.whereEqualTo("Usuario", usuario);
            // The placeholder values written by guardarVisitaEntrada select the still-open visit
            // among today's GestionPorCerrar records.
            String sindef = context.getString(R.string.sin_definir);
            query.whereEqualTo("hora_checkOut", sindef);
            String actSindef = context.getString(R.string.actividad_sin_definir);
            query.whereEqualTo("Gestion", actSindef);

            query.getFirstInBackground(this::onClienteConsultado);

            Log.d("RegistroActividadesFrag", "visitaabierta");
        } else {
            cambiarEstadoVisita(false);
        }
        verificarEstadoInicial();
    }

    /**
     * Unlike the visit handler, the open-lunch layout is applied directly through runOnUiThread.
     * The reload then looks for today's Gestion record still marked "*" plus the almuerzo string
     * with an undefined checkout time.
     */
    public void onAlmuerzoPendiente(Boolean pendiente) {
        almuerzoPendiente = pendiente;
        if (pendiente) {
            requireActivity().runOnUiThread(() -> {
                visitaClienteOut.setVisibility(View.GONE);
                visitaCliente.setVisibility(View.GONE);
                visitaOficinaOut.setVisibility(View.GONE);
                visitaOficina.setVisibility(View.GONE);
                visitaAlmuerzoOut.setVisibility(View.VISIBLE);
                visitaAlmuerzo.setVisibility(View.GONE);
                visitaBancoOut.setVisibility(View.GONE);
                visitaBanco.setVisibility(View.GONE);
                progressAlmuerzo.setVisibility(View.GONE);
                progressCliente.setVisibility(View.GONE);
                progressOficina.setVisibility(View.GONE);
                progressBanco.setVisibility(View.GONE);
            });
            Log.d("RegistroActividadesFrag", "queryLocalVisitaAlmuerzoPendiente() called");
            mostrarProgreso(true);
            ParseQuery<ParseObject> querylunch = ParseQuery.getQuery("Gestion");
            querylunch.fromLocalDatastore();
            String fechaHoy = Utils.currentDate();
            querylunch.whereEqualTo("checkIn_Fecha", fechaHoy);
            querylunch.whereEqualTo("Usuario", usuario);
            String sindef = context.getString(R.string.sin_definir);
            querylunch.whereEqualTo("hora_checkOut", sindef);
            String actAlmuerzo = "*" + context.getString(R.string.almuerzo);
            querylunch.whereEqualTo("Gestion", actAlmuerzo);

            querylunch.getFirstInBackground(this::onAlmuerzoConsultado);
        } else {
            // A false value writes the stored Almuerzo flag as false. When the false comes from
            // onAlmuerzoGuardado, which already did this, the same value is written twice.
            cambiarEstadoAlmuerzo(false);
        }
        verificarEstadoInicial();
    }

    /**
     * Office version of the same pattern. It shows only the office Out button and reloads today's
     * record marked "*" plus the Oficina string.
     */
    public void onOficinaPendiente(Boolean pendiente) {
        oficinaPendiente = pendiente;
        if (pendiente) {
            requireActivity().runOnUiThread(() -> {
                visitaClienteOut.setVisibility(View.GONE);
                visitaCliente.setVisibility(View.GONE);
                visitaOficinaOut.setVisibility(View.VISIBLE);
                visitaOficina.setVisibility(View.GONE);
                visitaAlmuerzoOut.setVisibility(View.GONE);
                visitaAlmuerzo.setVisibility(View.GONE);
                visitaBancoOut.setVisibility(View.GONE);
                visitaBanco.setVisibility(View.GONE);
                progressAlmuerzo.setVisibility(View.GONE);
                progressCliente.setVisibility(View.GONE);
                progressOficina.setVisibility(View.GONE);
                progressBanco.setVisibility(View.GONE);
            });
            Log.d("RegistroActividadesFrag", "queryLocalVisitaOficinaPendiente() called");
            mostrarProgreso(true);
            ParseQuery<ParseObject> queryoficina = ParseQuery.getQuery("Gestion");
            queryoficina.fromLocalDatastore();
            String fechaHoy = Utils.currentDate();
            queryoficina.whereEqualTo("checkIn_Fecha", fechaHoy);
            queryoficina.whereEqualTo("Usuario", usuario);
            String sindef = context.getString(R.string.sin_definir);
            queryoficina.whereEqualTo("hora_checkOut", sindef);
            String actOficina = "*" + context.getString(R.string.Oficina);
            queryoficina.whereEqualTo("Gestion", actOficina);

            queryoficina.getFirstInBackground(this::onOficinaConsultada);
        } else {
            cambiarEstadoOficina(false);
        }
        verificarEstadoInicial();
    }



    /**
     * Bank version of the same pattern. It shows only the bank Out button and reloads today's
     * record marked "*" plus the banco string.
     */
    public void onBancoPendiente(Boolean pendiente) {
        bancoPendiente = pendiente;
        if (pendiente) {
            requireActivity().runOnUiThread(() -> {
                visitaClienteOut.setVisibility(View.GONE);
                visitaCliente.setVisibility(View.GONE);
                visitaOficinaOut.setVisibility(View.GONE);
                visitaOficina.setVisibility(View.GONE);
                visitaAlmuerzoOut.setVisibility(View.GONE);
                visitaAlmuerzo.setVisibility(View.GONE);
                visitaBancoOut.setVisibility(View.VISIBLE);
                visitaBanco.setVisibility(View.GONE);
                progressAlmuerzo.setVisibility(View.GONE);
                progressCliente.setVisibility(View.GONE);
                progressOficina.setVisibility(View.GONE);
                progressBanco.setVisibility(View.GONE);
            });
            Log.d("RegistroActividadesFrag", "queryLocalVisitaBancoPendiente() called");
            mostrarProgreso(true);
            ParseQuery<ParseObject> querybank = ParseQuery.getQuery("Gestion");
            querybank.fromLocalDatastore();
            String fechaHoy = Utils.currentDate();
            querybank.whereEqualTo("checkIn_Fecha", fechaHoy);
            querybank.whereEqualTo("Usuario", usuario);
            String sindef = context.getString(R.string.sin_definir);
            querybank.whereEqualTo("hora_checkOut", sindef);
            String actBanco = "*" + context.getString(R.string.banco);
            querybank.whereEqualTo("Gestion", actBanco);

            querybank.getFirstInBackground(this::onBancoConsultado);
        } else {
            cambiarEstadoBanco(false);
        }
        verificarEstadoInicial();
    }

    /**
     * Pin callback for a new client visit. On success the map is cleared and openVisitByClient is
     * set to true, which runs onVisitaPendiente to reload the record and draw its marker. The
     * client is restamped, the stored flag is set to true, and the camera and notes buttons
     * appear.
     */
    public void onVisitaPinGuardada(ParseObject cliente, ParseGeoPoint markerPoint, String descripcion, ParseException e) {
        if (e == null) {
            if (mapa != null) {
                mapa.clear();
            }
            visitasViewModel.openVisitByClient.setValue(Boolean.TRUE);
            handler = new Handler();
            handler.post(this::mostrarEstadoVisitaAbierta);
            // The client object is stamped with the result of Utils.currentDate() and pinned locally again.
            cliente.put("Ultima_Visita", Utils.currentDate());
            cliente.pinInBackground();
            cambiarEstadoVisita(true);
            mostrarBotonesCamaraNotas(true);
        } else {
            Log.d("RegistroActividadesFrag", "saveVisistaInPinError");
            // A failed pin retries by building and pinning a fresh record with the same values.
            guardarVisitaEntrada(markerPoint, descripcion, cliente);
        }
    }

    /**
     * An open office record carries Tipo set to the oficina string and Gestion set to "*" plus the
     * Oficina string. Closing it replaces Gestion with the oficina string, which drops the star,
     * so the open-office query stops matching and the closed-record query picks it up.
     */
    private void guardarOficinaEntrada(ParseGeoPoint punto) {
        Log.d("RegistroActividadesFrag", "saveOficinaIn() called with: mUbicacion = [" + punto + "]");

        ParseObject gestion = new ParseObject("Gestion");
        gestion.put("Usuario", usuario);

        gestion.put("Coord_Actividad", punto);
        gestion.put("checkIn_Fecha", Utils.currentDate());
        gestion.put("checkIn_Date", new Date());
        gestion.put("hora_checkIn", Utils.currentTime());
        gestion.put("Cliente", "");
        gestion.put("Tipo", context.getString(R.string.oficina));
        gestion.put("Gestion", "*" + context.getString(R.string.Oficina));
        gestion.put("Monto_Desc", "");
        gestion.put("Descripcion", "");
        gestion.put("hora_checkOut", context.getString(R.string.sin_definir));

        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));

        // GeoPointSaveCallback receives the point, so a failed pin can retry through
        // onOficinaPinGuardada.
        SaveCallback saveCallback = new GeoPointSaveCallback(this, punto);
        gestion.pinInBackground(saveCallback);

    }

    /**
     * On success the map is cleared and openOffice is set to true. That runs
     * onOficinaPendiente, which reloads the entry and draws its open marker.
     */
    public void onOficinaPinGuardada(ParseGeoPoint punto, ParseException e) {
        if (e == null) {
            if (mapa != null) {
                mapa.clear();
            }
            visitasViewModel.openOffice.setValue(Boolean.TRUE);
            handler = new Handler();
            handler.post(this::mostrarEstadoOficinaAbierta);
            cambiarEstadoOficina(true);
        } else {
            // A failed pin builds and pins a new office record at the same point.
            Log.d("RegistroActividadesFrag", "saveOficinaInPinError");
            guardarOficinaEntrada(punto);
        }
    }

    /**
     * Bank counterpart: Tipo is the banco_ string, and Gestion is "*" plus the banco string until
     * cerrarBanco replaces it with the banco string alone.
     */
    private void guardarBancoEntrada(ParseGeoPoint punto) {
        Log.d("RegistroActividadesFrag", "saveBancoIn() called with: mUbicacion = [" + punto + "]");

        ParseObject gestion = new ParseObject("Gestion");
        gestion.put("Usuario", usuario);

        gestion.put("Coord_Actividad", punto);
        gestion.put("checkIn_Fecha", Utils.currentDate());
        gestion.put("checkIn_Date", new Date());
        gestion.put("hora_checkIn", Utils.currentTime());
        gestion.put("Cliente", "");
        gestion.put("Tipo", context.getString(R.string.banco_));
        gestion.put("Gestion", "*" + context.getString(R.string.banco));
        gestion.put("Monto_Desc", "");
        gestion.put("Descripcion", "");
        gestion.put("hora_checkOut", context.getString(R.string.sin_definir));

        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));

        SaveCallback saveCallback = new GeoPointSaveCallbackAlt(this, punto);
        gestion.pinInBackground(saveCallback);

    }

    /**
     * On success the map is cleared and openBank is set to true, so onBancoPendiente reloads and
     * draws the open bank marker. A failure retries the bank check-in at the same point.
     */
    public void onBancoPinGuardado(ParseGeoPoint punto, ParseException e) {
        if (e == null) {
            if (mapa != null) {
                mapa.clear();
            }
            visitasViewModel.openBank.setValue(Boolean.TRUE);
            handler = new Handler();
            handler.post(this::mostrarEstadoBancoAbierto);
            cambiarEstadoBanco(true);
        } else {
            Log.d("RegistroActividadesFrag", "saveBancoInPinError");
            guardarBancoEntrada(punto);
        }
    }

    /**
     * Lunch counterpart: Tipo is the lunch string, and Gestion is "*" plus the almuerzo string
     * until cerrarAlmuerzo removes the star.
     */
    private void guardarAlmuerzoEntrada(ParseGeoPoint punto) {
        Log.d("RegistroActividadesFrag", "saveAlmuerzoIn() called with: mUbicacion = [" + punto + "]");

        ParseObject gestion = new ParseObject("Gestion");
        gestion.put("Usuario", usuario);

        gestion.put("Coord_Actividad", punto);
        gestion.put("checkIn_Fecha", Utils.currentDate());
        gestion.put("checkIn_Date", new Date());
        gestion.put("hora_checkIn", Utils.currentTime());
        gestion.put("Cliente", "");
        gestion.put("Tipo", context.getString(R.string.lunch));
        gestion.put("Gestion", "*" + context.getString(R.string.almuerzo));
        gestion.put("Monto_Desc", "");
        gestion.put("Descripcion", "");
        gestion.put("hora_checkOut", context.getString(R.string.sin_definir));

        gestion.put("Zona", Objects.requireNonNull(usuario.getString("Ciudad")));

        SaveCallback saveCallback = new ActivityRegistrationCallback(this, punto);
        gestion.pinInBackground(saveCallback);

    }


    /**
     * On success the map is cleared and openLunch is set to true, so onAlmuerzoPendiente reloads
     * the record and draws the open lunch marker. A failure retries at the same point.
     */
    public void onAlmuerzoPinGuardado(ParseGeoPoint punto, ParseException e) {
        if (e == null) {
            if (mapa != null) {
                mapa.clear();
            }
            visitasViewModel.openLunch.setValue(Boolean.TRUE);
            handler = new Handler();
            handler.post(this::mostrarEstadoAlmuerzoAbierto);
            cambiarEstadoAlmuerzo(true);
            Log.i("visitaAlmuerzo", "trues");
        } else {
            Log.d("RegistroActividadesFrag", "saveAlmuerzoPinError");
            guardarAlmuerzoEntrada(punto);
        }
    }

    /**
     * Builds yesterday's date as dd-MM-yyyy text; Calendar.add rolls the month and year back where
     * needed. Only this user's Gestion records whose checkIn_Fecha string equals that text exactly
     * are unpinned, so the pattern must match the one Utils.currentDate writes, and records from
     * earlier days stay.
     */
    private void eliminarVisitasAyer() {
        Log.d("RegistroActividadesFrag", "eliminarVisitasAyer() called");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        String fechaAyer = dateFormat.format(calendar.getTime());
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Gestion");
        query.fromLocalDatastore();
        query.include("ClientePointer");
        query.whereEqualTo("checkIn_Fecha", fechaAyer);
        query.whereEqualTo("Usuario", usuario);
        query.findInBackground((list, e) -> {
            if (e == null) {
                for (ParseObject visita : list) {
                    // Unpinning removes only the local copy. Records already saved to the server
                    // are not affected.
                    visita.unpinInBackground();
                }
            }
        });
    }

    /**
     * Pin callback from cerrarOficina. A failed pin changes nothing on screen, although
     * saveEventually was already queued before the pin.
     */
    public void onOficinaGuardada(ParseException e) {

        if (e == null) {
            if (mapa != null) {
                mapa.clear();
            }
            // The reference is dropped so the Out button and the marker tap have nothing left to
            // close. Setting openOffice to false then drives onOficinaPendiente back to the
            // non-open state.
            oficinaGestion = null;
            cambiarEstadoOficina(false);
            visitasViewModel.openOffice.setValue(Boolean.FALSE);
            // The map was cleared above, so today's closed records are drawn again, now including
            // this one.
            consultarVisitasCerradas();
            Utils.showAlert(context,
                    context.getString(R.string.visita_exito),
                    context.getString(R.string.visita_exito_mensaje));
        }
    }

    /**
     * Queues one Locations row per fix with saveEventually, which also works offline. At the 5000
     * ms interval that is up to twelve rows a minute, and more when updates arrive at the 3000 ms
     * fastest interval or a result carries several locations.
     */
    private void guardarUbicacion(ParseGeoPoint currentUserLocation) {
        ParseObject localizacion = new ParseObject("Locations");
        localizacion.put("location", currentUserLocation);
        localizacion.put("usuarioPointer", usuario);
        localizacion.saveEventually();
    }

    /**
     * Bank counterpart of onOficinaGuardada. It drops bancoGestion, writes the flag as false, sets
     * openBank to false, repaints today's closed records and reports success.
     */
    public void onBancoGuardado(ParseException e) {
        if (e == null) {
            if (mapa != null) {
                mapa.clear();
            }
            bancoGestion = null;
            cambiarEstadoBanco(false);
            visitasViewModel.openBank.setValue(Boolean.FALSE);
            consultarVisitasCerradas();
            Utils.showAlert(context,
                    context.getString(R.string.visita_exito),
                    context.getString(R.string.visita_exito_mensaje));
        }
    }

    /**
     * Stamps the checkout time and date, sets User from the user's nombre, and replaces Gestion
     * with the almuerzo string without its star. requireNonNull throws before anything is written
     * if nombre is missing.
     */
    private void cerrarAlmuerzo(ParseObject gestion) {
        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("hora_checkOut", Utils.currentTime());
        gestion.put("checkOut_Fecha", Utils.currentDate());
        gestion.put("checkOut_Date", new Date());
        gestion.put("Gestion", context.getString(R.string.almuerzo));
        // saveEventually queues the server write first. The local pin that follows is the step
        // whose callback updates the screen.
        gestion.saveEventually();

        SaveCallback saveCallback = this::onAlmuerzoGuardado;

        gestion.pinInBackground(saveCallback);
    }

    /**
     * After a successful pin the lunch reference is dropped, the stored flag is written as false
     * and openLunch is set to false. Clearing and repainting the map then shows the record among
     * the closed ones.
     */
    public void onAlmuerzoGuardado(ParseException e) {
        if (e == null) {
            if (mapa != null) {
                mapa.clear();
            }
            almuerzoGestion = null;
            cambiarEstadoAlmuerzo(false);
            Log.i("visitaAlmuerzo", "falsec");
            visitasViewModel.openLunch.setValue(Boolean.FALSE);
            consultarVisitasCerradas();
            Utils.showAlert(context,
                    context.getString(R.string.visita_exito),
                    context.getString(R.string.visita_exito_mensaje));
        }
    }

    /**
     * Office counterpart of cerrarAlmuerzo. Gestion becomes the oficina string, and
     * onOficinaGuardada runs after the local pin.
     */
    private void cerrarOficina(ParseObject gestion) {
        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("hora_checkOut", Utils.currentTime());
        gestion.put("checkOut_Fecha", Utils.currentDate());
        gestion.put("checkOut_Date", new Date());
        gestion.put("Gestion", context.getString(R.string.oficina));
        gestion.saveEventually();

        SaveCallback saveCallback = this::onOficinaGuardada;

        gestion.pinInBackground(saveCallback);
    }

    /**
     * Bank counterpart of cerrarAlmuerzo. Gestion becomes the banco string, and onBancoGuardado
     * runs after the local pin.
     */
    private void cerrarBanco(ParseObject gestion) {
        gestion.put("User", Objects.requireNonNull(usuario.getString("nombre")));
        gestion.put("hora_checkOut", Utils.currentTime());
        gestion.put("checkOut_Fecha", Utils.currentDate());
        gestion.put("checkOut_Date", new Date());
        gestion.put("Gestion", context.getString(R.string.banco));
        gestion.saveEventually();

        SaveCallback saveCallback = this::onBancoGuardado;

        gestion.pinInBackground(saveCallback);
    }

    private void mostrarEstadoVisitaAbierta() {
        requireActivity().runOnUiThread(() -> {
            visitaClienteOut.setVisibility(View.VISIBLE);
            visitaCliente.setVisibility(View.GONE);
            visitaOficinaOut.setVisibility(View.GONE);
            visitaOficina.setVisibility(View.GONE);
            visitaAlmuerzoOut.setVisibility(View.GONE);
            visitaAlmuerzo.setVisibility(View.GONE);
            visitaBancoOut.setVisibility(View.GONE);
            visitaBanco.setVisibility(View.GONE);
            progressAlmuerzo.setVisibility(View.GONE);
            progressCliente.setVisibility(View.GONE);
            progressOficina.setVisibility(View.GONE);
            progressBanco.setVisibility(View.GONE);
        });
    }

    private void mostrarEstadoAlmuerzoAbierto() {
        requireActivity().runOnUiThread(() -> {
            visitaClienteOut.setVisibility(View.GONE);
            visitaCliente.setVisibility(View.GONE);
            visitaOficinaOut.setVisibility(View.GONE);
            visitaOficina.setVisibility(View.GONE);
            visitaAlmuerzoOut.setVisibility(View.VISIBLE);
            visitaAlmuerzo.setVisibility(View.GONE);
            visitaBancoOut.setVisibility(View.GONE);
            visitaBanco.setVisibility(View.GONE);
            progressAlmuerzo.setVisibility(View.GONE);
            progressCliente.setVisibility(View.GONE);
            progressOficina.setVisibility(View.GONE);
            progressBanco.setVisibility(View.GONE);
        });
    }

    private void mostrarEstadoBancoAbierto() {

        requireActivity().runOnUiThread(() -> {
            visitaClienteOut.setVisibility(View.GONE);
            visitaCliente.setVisibility(View.GONE);
            visitaOficinaOut.setVisibility(View.GONE);
            visitaOficina.setVisibility(View.GONE);
            visitaAlmuerzoOut.setVisibility(View.GONE);
            visitaAlmuerzo.setVisibility(View.GONE);
            visitaBancoOut.setVisibility(View.VISIBLE);
            visitaBanco.setVisibility(View.GONE);
            progressAlmuerzo.setVisibility(View.GONE);
            progressCliente.setVisibility(View.GONE);
            progressOficina.setVisibility(View.GONE);
            progressBanco.setVisibility(View.GONE);
        });
    }

    private void mostrarEstadoOficinaAbierta() {
        requireActivity().runOnUiThread(() -> {
            visitaClienteOut.setVisibility(View.GONE);
            visitaCliente.setVisibility(View.GONE);
            visitaOficinaOut.setVisibility(View.VISIBLE);
            visitaOficina.setVisibility(View.GONE);
            visitaAlmuerzoOut.setVisibility(View.GONE);
            visitaAlmuerzo.setVisibility(View.GONE);
            visitaBancoOut.setVisibility(View.GONE);
            visitaBanco.setVisibility(View.GONE);
            progressAlmuerzo.setVisibility(View.GONE);
            progressCliente.setVisibility(View.GONE);
            progressOficina.setVisibility(View.GONE);
            progressBanco.setVisibility(View.GONE);
        });
    }

    private void mostrarEstadoInicial() {
        requireActivity().runOnUiThread(() -> {
            todosBotones.setVisibility(View.VISIBLE);
            visitaClienteFrame.setVisibility(View.VISIBLE);
            bancoFrame.setVisibility(View.VISIBLE);
            oficinaFrame.setVisibility(View.VISIBLE);
            almuerzoFrame.setVisibility(View.VISIBLE);
            visitaBanco.setVisibility(View.VISIBLE);
            visitaBancoOut.setVisibility(View.GONE);
            visitaAlmuerzo.setVisibility(View.VISIBLE);
            visitaAlmuerzoOut.setVisibility(View.GONE);
            visitaOficina.setVisibility(View.VISIBLE);
            visitaOficinaOut.setVisibility(View.GONE);
            visitaCliente.setVisibility(View.VISIBLE);
            visitaClienteOut.setVisibility(View.GONE);
            progressAlmuerzo.setVisibility(View.GONE);
            progressCliente.setVisibility(View.GONE);
            progressOficina.setVisibility(View.GONE);
            progressBanco.setVisibility(View.GONE);
        });
    }


    /**
     * Changes views without runOnUiThread, so callers must already be on the main thread.
     */
    private void mostrarBotonesCamaraNotas(Boolean mostrar) {
        camaraButton.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        notasButton.setVisibility(mostrar ? View.VISIBLE : View.GONE);
    }

    /**
     * Every load shares one spinner, so whichever callback hides it first hides it for all loads
     * in progress.
     */
    private void mostrarProgreso(boolean mostrar) {
        Log.d("RegistroActividadesFrag", "progressVisible() called with: b = [" + mostrar + "]");
        progressCircle.setVisibility(mostrar ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows either the map container or the resting animation, never both.
     */
    private void mostrarMapa(Boolean mostrar) {
        restingAnimation.setVisibility(mostrar ? View.GONE : View.VISIBLE);
        contenidoFrame.setVisibility(mostrar ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the visitaAbierta field on this user's existing EstadoVisita object and pins it
     * again. If none exists, or the lookup fails, nothing is written, and nothing is sent to the
     * server.
     */
    private void cambiarEstadoVisita(boolean abierta) {
        Log.d("RegistroActividadesFrag", "cambiarEstadoVisista() called with: b = [" + abierta + "]");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("EstadoVisita");
        query.fromLocalDatastore();
        query.whereEqualTo("User", usuario);
        query.getFirstInBackground((object, e) -> {
            if (e == null) {
                object.put("visitaAbierta", abierta);
                object.pinInBackground();
            }

        });

    }

    /**
     * Same update for the Almuerzo flag object, with the same no-object behaviour.
     */
    private void cambiarEstadoAlmuerzo(boolean abierta) {
        Log.d("RegistroActividadesFrag", "cambiarEstadoVisistaAlmuerzo() called with: b = [" + abierta + "]");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Almuerzo");
        query.fromLocalDatastore();
        query.whereEqualTo("User", usuario);
        query.getFirstInBackground((object, e) -> {
            if (e == null) {
                object.put("visitaAbierta", abierta);
                object.pinInBackground();
            }

        });

    }

    /**
     * Same update for the Banco flag object.
     */
    private void cambiarEstadoBanco(boolean abierta) {
        Log.d("RegistroActividadesFrag", "cambiarEstadoVisistaBanco() called with: b = [" + abierta + "]");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Banco");
        query.fromLocalDatastore();
        query.whereEqualTo("User", usuario);
        query.getFirstInBackground((object, e) -> {
            if (e == null) {
                object.put("visitaAbierta", abierta);
                object.pinInBackground();
            }

        });

    }

    /**
     * Same update for the Oficina flag object.
     */
    private void cambiarEstadoOficina(boolean abierta) {
        Log.d("RegistroActividadesFrag", "cambiarEstadoVisistaOficina() called with: b = [" + abierta + "]");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Oficina");
        query.fromLocalDatastore();
        query.whereEqualTo("User", usuario);
        query.getFirstInBackground((object, e) -> {
            if (e == null) {
                object.put("visitaAbierta", abierta);
                object.pinInBackground();
            }

        });

    }

    /**
     * Asks before closing the office record passed in. Cancel only dismisses; confirming runs
     * cerrarOficina with that record.
     */
    private void confirmarCierreOficina(final ParseObject gestion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.cerrarOficina));
        alertDialogBuilder.setIcon(R.drawable.marker_oficina_visitada);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancelar),
                (dialog, id) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(context.getString(R.string.si_cerrar),
                (dialog, id) -> {
                    dialog.cancel();
                    cerrarOficina(gestion);
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks before closing the lunch record passed in. Confirming runs cerrarAlmuerzo.
     */
    private void confirmarCierreAlmuerzo(final ParseObject gestion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.cerrarAlmuerzo));
        alertDialogBuilder.setIcon(R.drawable.marker_almuerzo_visitado);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancelar),
                (dialog, id) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(context.getString(R.string.si_cerrar),
                (dialog, id) -> {
                    dialog.cancel();
                    cerrarAlmuerzo(gestion);
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks before closing the bank record passed in. Confirming runs cerrarBanco.
     */
    private void confirmarCierreBanco(final ParseObject gestion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.cerrarBanco));
        alertDialogBuilder.setIcon(R.drawable.marker_banco_visitado);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancelar),
                (dialog, id) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(context.getString(R.string.si_cerrar),
                (dialog, id) -> {
                    dialog.cancel();
                    cerrarBanco(gestion);
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationClient != null) {
            // Removes the same wrapper instance that was registered, which stops continuous
            // updates for this view.
            locationClient.removeLocationUpdates(weakLocationCallback);
        }
        mapFragment.onDestroyView();
        // With the map field set to null, the null checks in late location and Parse callbacks
        // skip any further map work.
        mapa = null;
        rootView = null;
        if (handler != null) {
            // Drops queued posts on the most recent Handler so its layout changes do not run after
            // the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal on to the child map fragment.
        mapFragment.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a single boolean key set to false into the saved state.
        outState.putBoolean("PowerSellApp", false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 returning RESULT_OK means the visit form closed the client visit. The
        // open record and the nearby list are dropped, and setting openVisitByClient to false
        // writes the stored flag as false through onVisitaPendiente. The map is then repainted
        // with today's closed records and the camera and notes buttons are hidden.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            clienteGestion = null;
            clientesCercanos.clear();
            visitasViewModel.openVisitByClient.setValue(Boolean.FALSE);
            if (mapa != null) {
                mapa.clear();
            }
            consultarVisitasCerradas();
            mostrarBotonesCamaraNotas(false);
            Utils.showAlert(context,
                    context.getString(R.string.visita_exito),
                    context.getString(R.string.visita_exito_mensaje));
        }
        // Request code 23 comes from the photo picker. The user is asked before the selected items
        // are stored, and a result without data is ignored.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.guardarFotos));
                builder.setMessage(context.getString(R.string.guardarFotos_message));
                builder.setNegativeButton(context.getString(R.string.cancelar),
                        (dialog, which) -> dialog.cancel());
                builder.setPositiveButton(context.getString(R.string.guardar),
                        (dialog, which) -> guardarFotosSeleccionadas(data, dialog, which));
                builder.create().show();
            }
        }
    }

    /**
     * Pins one local FotografiasPrevias object per selected item, storing only the URI text and
     * not the image itself. The toast appears right after the pins are queued, without waiting for
     * them to finish.
     */
    private void guardarFotosSeleccionadas(Intent data, DialogInterface dialog, int which) {
        for (Uri uri : data.<Uri>getParcelableArrayListExtra("extra_result_selection")) {
            ParseObject foto = new ParseObject("FotografiasPrevias");
            foto.put("foto", uri.toString());
            foto.pinInBackground();
        }
        Utils.showToast(requireContext().getApplicationContext(), context.getString(R.string.fotos_guardadas));
    }
}
