/*
 * Lets the user pick a point on a Google map and returns it to the calling activity. onCreate
 * wires a search button that geocodes typed text and moves the camera, asks for fine location
 * permission and starts the asynchronous map load. onMapReady enables the my-location layer,
 * centres on the last known location and installs click and camera-idle listeners; it runs again
 * from onRequestPermissionsResult when a grant arrives after the map is ready. Each time the
 * camera stops, its centre becomes selectedLatLng and showAddress reverse-geocodes it into
 * addressText. onConfirmClick returns selectedLatLng and the shown address as a RESULT_OK intent,
 * or shows an error dialog when nothing was selected yet.
 */
package com.zensanix.supervisor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import common.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import permission.PermissionHelper;

public class PlacePickerActivity extends FragmentActivity implements OnMapReadyCallback {

    public EditText searchInput;
    public PermissionHelper permissionHelper;
    /**
     * Null until onMapReady runs; the search handler and onRequestPermissionsResult check it
     * before use.
     */
    public GoogleMap map;
    public TextView addressText;
    /**
     * Set only by the camera-idle listener, which is registered only with a location permission;
     * onConfirmClick treats null as nothing chosen.
     */
    public LatLng selectedLatLng;
    public FusedLocationProviderClient locationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);

        addressText =  findViewById(R.id.tvDireccionPicker);
        Button fab   = findViewById(R.id.fabSelect);
        searchInput =  findViewById(R.id.etDireccionSearch);
        Button btnSearch =  findViewById(R.id.btnSearch);

        // An empty field shows an inline error. Otherwise the text is forward-geocoded, the camera
        // animates to the first match at zoom 17, and the label is updated straight away for that
        // point.
        btnSearch.setOnClickListener(v -> {
            if (TextUtils.isEmpty(searchInput.getText())){
                searchInput.setError(getString(R.string.escribir_direccion));
                return;
            }


            Geocoder coder = new Geocoder(PlacePickerActivity.this);
            List<Address> addresses;
            try {
                // With maxResults 1, any hit is addresses.get(0); an empty list leaves the camera
                // where it is, and an IOException from the geocoder is only logged.
                addresses = coder.getFromLocationName(searchInput.getText().toString(), 1);


                // En caso de obtener la dirección, desplazamos la cámara hasta ella.
                if (addresses.size() > 0) {
                    double lat = addresses.get(0).getLatitude();
                    double lng = addresses.get(0).getLongitude();

                    LatLng latLng = new LatLng(lat, lng);
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 17);
                    // The map may still be loading, so the animation is skipped then; once it runs
                    // and ends, the camera-idle listener makes this point the selection.
                    if (map != null) map.animateCamera(update);
                    showAddress(latLng);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        });

        fab.setOnClickListener(this::onConfirmClick);

        // Obtenemos el control del mapa
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady is called back later, so map stays null for the rest of onCreate.
            mapFragment.getMapAsync(this);
        }

        permissionHelper = new PermissionHelper();

        // Validación de si Google Play services está disponible
        boolean isEnabled = true;
        // Any result other than SUCCESS shows the Play services resolution dialog and a long
        // toast; the activity carries on regardless.
        int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayServicesAvailable, 0).show();
            isEnabled = false;
        }
        if (!isEnabled) {
            Toast.makeText(getApplicationContext(), getString(R.string.debe_instalar_gplay), Toast.LENGTH_LONG).show();
        }

        // Construimos el cliente para manejo de ubicación
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Only fine location is requested here; the answer comes back through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            // Permiso para mostrar la localización actual
            permissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults decides whether onMapReady runs again.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant that arrives once the map is ready sets the map up now.
        if (map != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            onMapReady(map);
    }

    /**
     * Al estar el mapa listo, configuramos sus controles y centramos la vista sobre la ubicación actual.
     *
     * @param map Mapa de Google
     */
    @Override
    public void onMapReady(GoogleMap map) {

        this.map = map;

        // With neither location permission granted, no listeners are registered. selectedLatLng
        // then stays null, and confirming shows the error dialog.
        // A later grant runs this again from onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The check above guarantees fine or coarse location is granted, which the my-location
        // layer requires.
        map.setMyLocationEnabled(true);

        map.setBuildingsEnabled(true);

        // Establecer camara en mi posicion
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Reached only with fine location granted; with only coarse granted, the branch above
            // asks for fine location and the camera is not centred. getLastLocation may complete
            // with a null result when no fix is cached, and that case is logged with failures.
            locationClient.getLastLocation()
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            LatLng currentLatLng = new LatLng(task.getResult().getLatitude(), task.getResult().getLongitude());
                            // The field is read again because the callback arrives after
                            // onMapReady has returned.
                            if (this.map != null) {
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currentLatLng, 17);
                                this.map.animateCamera(update);
                            }
                        } else {
                            Log.v("LocationActivity", "getLastLocation: exception", task.getException());
                        }
                    });

        }

        // Establecemos un listener de click en el mapa, así podremos mover la cámara si deseamos
        this.map.setOnMapClickListener(latLng -> {
                // A tap animates to the tapped point and labels it at once; selectedLatLng changes
                // only when the camera-idle listener fires after the animation.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 17);
                this.map.animateCamera(update);
                showAddress(latLng);
            });

        // Al detenerse la cámara, su centro pasa a ser la ubicación seleccionada
        this.map.setOnCameraIdleListener(() -> {

                        // target is the centre of the visible map, so dragging, a tap, a search or
                        // the initial centring all end with this point selected.
                        selectedLatLng = this.map.getCameraPosition().target;

                        showAddress(selectedLatLng);

                    }
            );

    }

    /**
     * Muestra la dirección de una coordenada dada.
     *
     * @param latLng Coordenada de las cuales se quier conocer su dirección
     */
    public final void showAddress(LatLng latLng) {

        // Reverse-geocodes to at most one address and joins feature name, locality, admin area and
        // country with commas; a null part is concatenated as the string "null". An empty list
        // shows the waiting text, and any exception is logged and leaves the label unchanged.
        try {
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.isEmpty()) {
                addressText.setText(getString(R.string.esperando_direcc));
            } else {
                if (addresses.size() > 0) {
                    String currentAddress;
                    currentAddress = addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() +
                            ", " + addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName();

                    addressText.setText(currentAddress);

                }
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
        // Outside the try, so the coordinate toast shows even when geocoding failed.
        Toast.makeText(getApplicationContext(), latLng.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirms only once a selection exists; otherwise it shows a dialog that closes the picker.
     */
    public void onConfirmClick(View view) {

        if (selectedLatLng != null) {

            // Creamos un intent para devolver los datos al activity anterior
            Intent returnIntent = new Intent();

            // Colocamos los datos que serán retornados
            returnIntent.putExtra("latitude", selectedLatLng.latitude);
            returnIntent.putExtra("longitude", selectedLatLng.longitude);
            // The label text matches selectedLatLng when geocoding succeeded; it is the waiting
            // text when no address was found and the previous text when geocoding threw.
            returnIntent.putExtra("Direccion", addressText.getText().toString());

            // Establecemos el resultado OK y asociamos el intent con los datos a retornar
            setResult(RESULT_OK, returnIntent);

            // Finalizamos este activity
            finish();

        } else {

            // The OK button finishes without calling setResult, so the caller receives
            // RESULT_CANCELED with no data; cancelling the dialog with back leaves the picker
            // open.
            AlertDialog.Builder builder = new AlertDialog.Builder(PlacePickerActivity.this);
            builder.setTitle(getString(R.string.oops));
            builder.setMessage(getString(R.string.algo_salio_mal));
            builder.setCancelable(true);
            builder.setPositiveButton(
                    getString(R.string.ok),
                    (dialog, id) -> {
                        dialog.dismiss();
                        finish();
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }


    }

}
