package com.zensanix.supervisor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavOptions;

import androidx.navigation.Navigation;

import app.model.ClientAssignment;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Draws the selected clients on a map joined by a route in list order and lists the scheduled
 * dates. Saving creates one Rutero row per client and date.
 */
public class MapsRuteroFragment
        extends Fragment {

    public SupportMapFragment mapFragment;
    public ParseUser user;
    public View rootView;
    public ProgressBar saveProgress;
    public Context context;
    public List<String> fechas;
    public ListView fechasListView;
    public Button saveButton;
    public List<ClientAssignment> clientes;

    // Dibuja la ruta y los marcadores de los Clientes cuando el mapa está listo.
    public OnMapReadyCallback mapReadyCallback = googleMap -> {
        // Nothing is drawn and the dates list stays empty when getArguments() returns null. This is
        // the only place that draws; clientes and fechas are read in onCreateView.
        if (getArguments() != null) {
            Polyline polyline =
                    googleMap.addPolyline(new PolylineOptions()
                            // Color de la ruta.
                            .color(ContextCompat.getColor(context, R.color.colorAccent))
                            .width(4)
                            .clickable(true));
            ArrayList<LatLng> lines = new ArrayList<>();
            if (clientes != null) {
                for (ClientAssignment cliente : clientes) {
                    // A client without "Ubicacion" gets no marker and is left out of the route;
                    // the remaining clients are still drawn.
                    if (cliente.getClient().getParseGeoPoint("Ubicacion") == null) {
                        continue;
                    }
                    LatLng location = new LatLng(
                            // Latitud de los Clientes.
                            Objects.requireNonNull(cliente.getClient()
                                    .getParseGeoPoint("Ubicacion")).getLatitude(),
                            // Longitud de los Clientes.
                            Objects.requireNonNull(cliente.getClient()
                                    .getParseGeoPoint("Ubicacion")).getLongitude());
                    // Nombre y direccion del Cliente en el marcador.
                    // Ícono del marcador desde el resource drawable.
                    googleMap.addMarker(new MarkerOptions()
                            .position(location)
                            .title(cliente.getClient().getString("Nombre"))
                            .snippet(cliente.getClient().getString("Direccion"))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie)));
                    // Array de Coordenadas.
                    lines.add(location);
                }
                // Asigna las coordenadas de la ruta.
                polyline.setPoints(lines);
            }
            // Informacion de primera ubicacion y zoom inicial.
            if (!lines.isEmpty()) {
                // Centres on the first client only when at least one location was added.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lines.get(0),20.0f));
            }
            ArrayAdapter<String> adapter = null;
            // With no dates the list gets a null adapter and shows nothing.
            if(fechas != null) {
                adapter = new ArrayAdapter<>(rootView.getContext(),
                        R.layout.dates_row,
                        R.id.list_content, fechas);
            }
            // Listado de las fechas programadas.
            fechasListView.setAdapter(adapter);
        }
    };

    /**
     * Rows are clients × dates: 3 clients and 2 dates give 6 Rutero rows. clientes and fechas
     * are read from the arguments in onCreateView, so the map need not be ready yet.
     */
    public void saveRutero(View v) {
        // Hides the button during the loop so it cannot be pressed twice. Rows use saveEventually,
        // so the dialog appears without waiting for the server.
        showSaving(false);
        for (ClientAssignment cliente : clientes) {
            for (String fecha : fechas) {
                ParseObject parseObject = new ParseObject("Rutero");
                // Informacion del Asesor.
                parseObject.put("User", Objects.requireNonNull(user.getString("nombre")));
                parseObject.put("UsuarioPointer", user);
                // Asigna las coordenadas del Cliente.
                // A client without "Ubicacion" is saved without them, because ParseObject.put rejects null.
                if (cliente.client.getParseGeoPoint("Ubicacion") != null) {
                    parseObject.put("Coord_Actividad",
                            Objects.requireNonNull(cliente.client.getParseGeoPoint("Ubicacion")));
                }
                parseObject.put("ClientePointer", cliente.client);
                // Nombre del Cliente.
                parseObject.put("Cliente", Objects.requireNonNull(cliente.client.getString("Nombre")));
                // Selección de la fecha para la programación.
                parseObject.put("checkIn_Fecha", fecha);
                parseObject.saveEventually();
            }
        }
        showSavedDialog(context);
    }

    public void goToHome(DialogInterface dialog, int id) {
        dialog.cancel();
        // Pops up to and including the mobile_navigation graph, so Back does not return to the
        // rutero screens.
        NavOptions navOptions =
                // Nos lleva al HomeFragment. Sin regreso al ClientesRuteroFragment.
                new NavOptions.Builder().setPopUpTo(R.id.mobile_navigation, true).build();
        Navigation.findNavController(rootView).navigate(R.id.action_mapsRuteroFragment_to_homeFragment,null, navOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_maps_rutero, container, false);
        context = rootView.getContext();
        if (getArguments() != null) {
            // Datos del Asesor.
            user = getArguments().getParcelable("user");
            // Clientes y fechas, also for a save or back pressed before the map is ready.
            clientes = (List<ClientAssignment>) getArguments().getSerializable("key");
            fechas = (List<String>) getArguments().getSerializable("fechas");
        }
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // If the map fragment is missing the callback is never registered, so clientes and fechas
        // are neither drawn nor listed.
        if (mapFragment != null) {
            // Get a handle to the GoogleMap object and display marker.
            mapFragment.getMapAsync(mapReadyCallback);
        }
        fechasListView = rootView.findViewById(R.id.tvFechaProgramada);
        // Cargador mientras se sube el rutero.
        saveProgress = rootView.findViewById(R.id.saveProgress);
        rootView.findViewById(R.id.btnBack)
                .setOnClickListener(v -> {
                    // Sends the dates and user back so the client-selection screen can keep them.
                    Bundle args = new Bundle();
                    // Regresar al ClientesRutero.
                    args.putSerializable("fechasString", (Serializable) fechas);
                    args.putParcelable("user", user);
                    Navigation.findNavController(v).navigate(R.id.action_mapsRuteroFragment_to_clientesRuteroFragment, args);
                });
        // Guardar Rutero de Clientes con Fechas Programadas.
        saveButton = rootView.findViewById(R.id.btnSaveRutero);
        saveButton.setOnClickListener(this::saveRutero);
        return rootView;
    }

    public final void showSaving(Boolean show) {
        // Barra de carga al guardar el Rutero.
        saveButton.setVisibility(show ? View.VISIBLE : View.GONE);
        saveProgress.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public final void showSavedDialog(Context context) {
        showSaving(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Título del Modal.
        builder.setTitle(getString(R.string.rutero_guardado));
        // Mensaje del Modal.
        builder.setMessage(getString(R.string.rutero_guardado_message));
        // Botón para regresar al inicio
        AlertDialog.Builder ok =
                builder.setNegativeButton(getString(R.string.regresar_inicio), this::goToHome);
        ok.setPositiveButton(getString(R.string.guardar_otra_ruta), (dialog, which) -> {
            dialog.cancel();
            // Avanza otra vez a la selección de Clientes para hacer otro Rutero.
            Navigation.findNavController(rootView).navigate(R.id.action_mapsRuteroFragment_to_ruteroFragment);
        });
        ok.create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapFragment = null;
        rootView = null;
    }
}
