package com.zensanix.supervisor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import common.util.Utils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import app.supervisor.callbacks.ClientSaveCallback;
import app.viewmodel.ClientListViewModel;
import permission.PermissionHelper;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * Actividad donde se muestra la ubicación de un cliente y se puede editar el nombre, el número
 * de teléfono o la dirección
 */
public class ClientesSingle extends AppCompatActivity implements OnMapReadyCallback {

    // Instancia del mapa
    public MapFragment mapFragment;
    // Controlador para solicitar permisos
    public PermissionHelper permissionHelper;
    // Campos de texto con los datos del cliente
    public TextView nameText;
    public TextView addressText;
    public TextView phoneText;
    public TextView contactText;
    // Referencia a un objeto de Parse
    public ParseObject client;

    /**
     * Obtiene los datos del cliente recibidos en el Intent
     * y los visualiza en la interfaz
     * @param savedInstanceState Datos del ciclo de vida de la actividad
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_single);

        // Inicializar el controlador
        permissionHelper = new PermissionHelper();

        // Campos de texto donde se muestra la informacion del cliente
        nameText = findViewById(R.id.tvNombreClienteS);
        addressText = findViewById(R.id.tvDireccionClienteS);
        phoneText = findViewById(R.id.tvTelefonoS);
        contactText = findViewById(R.id.tvContactoS);
        TextView lastVisitText = findViewById(R.id.tvUltimaVisitaS);

        // Se obtiene el objeto de Parse desde el Intent que llama a la clase
        Intent intent = getIntent();
        if(intent != null) {
            // Without a cliente extra the text fields keep the layout's text, yet the map is still
            // requested below and onMapReady reads client.
            client = intent.getParcelableExtra("cliente");
            // Se obtienen los datos del objeto y se visualizan en los campos de texto
            if(client != null) {
                nameText.setText(client.getString("Nombre"));
                addressText.setText(client.getString("Direccion"));
                phoneText.setText(client.getString("Telefono"));
                contactText.setText(client.getString("Contacto"));
                lastVisitText.setText(client.getString("Ultima_Visita"));
            }
        }

        // Obtener el fragmento del mapa
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gmapS);
        // onMapReady runs later, only once the map is ready, not during onCreate.
        mapFragment.getMapAsync(this); // Esperar al mapa y ejecutar el metodo para agregar solo el cliente

        // El boton flotante muestra dialogo para editar los datos del cliente
        FloatingActionButton fabButton = findViewById(R.id.fab);
        fabButton.setOnClickListener(this::showEditDialog);

    }

    /**
     * Se inflan los datos del dialogo para editar datos de un cliente y se establece el
     * comportamiento del boton positivo
     * @param view vista del elemento donde se hizo el clic
     */
    public void showEditDialog(View view) {

        // With no client loaded, the button does nothing.
        if(client != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View editDialogView = inflater
                    .inflate(R.layout.dialogo_editar, findViewById(R.id.ClienteSingle), false);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.modificar_cliente));
            dialogBuilder.setMessage(getString(R.string.editar_guardar));
            dialogBuilder.setView(editDialogView);

            // Campos de texto
            final EditText nameEdit = editDialogView.findViewById(R.id.etCliente);
            // Input filters also run on setText, so the current name is shown in upper case. It is
            // saved that way even if left untouched.
            nameEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            nameEdit.setText(client.getString("Nombre"));

            final EditText addressEdit = editDialogView.findViewById(R.id.etDireccion);
            addressEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            addressEdit.setText(client.getString("Direccion"));

            final EditText phoneEdit = editDialogView.findViewById(R.id.etTelefono);
            // The phone has no filter and is saved exactly as typed.
            phoneEdit.setText(client.getString("Telefono"));

            // The edit fields are passed along so saveClient and onSaveResult read the values
            // typed in this dialog.
            dialogBuilder.setPositiveButton(getString(R.string.guardar),
                    (dialog, which) -> saveClient(client, nameEdit, addressEdit, phoneEdit, dialog, which));

            dialogBuilder.setNegativeButton("Cancelar",
                    (dialog, which) -> dialog.cancel());

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

        }

    }

    /**
     * Se guardan los datos del cliente en una referencia en Parse y se muestran los datos guardados
     * en la interfaz
     * @param client referencia al objeto {@link ParseObject}
     * @param nameEdit nombre del cliente
     * @param addressEdit dirección del cliente
     * @param phoneEdit teléfono del cliente
     * @param dialog objeto para controlar el dialogo de edición
     * @param which botón del dialogo que se presionó
     */
    public void saveClient(ParseObject client, EditText nameEdit, EditText addressEdit, EditText phoneEdit, DialogInterface dialog , int which) {
        // The values go into the object before the save starts. If the save fails onSaveResult
        // reverts them, so client matches the old text the screen keeps.
        client.put("Nombre", nameEdit.getText().toString());
        client.put("Direccion", addressEdit.getText().toString());
        client.put("Telefono", phoneEdit.getText().toString());

        // The callback keeps the edit fields and the dialog so the result can be shown without
        // looking them up again.
        ClientSaveCallback callback = new ClientSaveCallback(this, nameEdit, addressEdit, phoneEdit, dialog);
        // onSaveResult updates views, so the result must come back on the main thread.
        client.saveInBackground(callback);
    }

    /**
     * Si el guardado fue correcto se actualizan los datos en la interfaz
     * @param nameEdit nombre del cliente
     * @param addressEdit dirección del cliente
     * @param phoneEdit teléfono del cliente
     * @param dialog objeto para controlar el dialogo de edición
     * @param e objeto Exception que se arroja en caso de error en el guardado
     */
    public void onSaveResult(EditText nameEdit, EditText addressEdit, EditText phoneEdit, DialogInterface dialog, ParseException e) {
        // On error the unsaved edits are reverted and a message is shown; the page keeps the old text.
        if (e == null) {
            // Actualizar datos en la interfaz
            nameText.setText(nameEdit.getText().toString());
            addressText.setText(addressEdit.getText().toString());
            phoneText.setText(phoneEdit.getText().toString());
            Utils.showToast(getApplicationContext(), getString(R.string.guardado));

            // Recargar la lista de clientes con los nuevos datos
            ClientListViewModel model = new ViewModelProvider(this).get(ClientListViewModel.class);
            model.loadClients(null);

            dialog.cancel();
        } else {
            client.revert();
            Utils.showToast(getApplicationContext(), getString(R.string.algo_salio_mal));
        }
    }

    /**
     * Reenvía el resultado de la solicitud de permisos al controlador
     * @param requestCode code
     * @param permissions Permisos para accesar a la ubicación
     * @param grantResults resultados
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper that made the request in onMapReady gets the results, so its own handling runs.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Cuando el mapa está listo se coloca el marker del cliente y se centra la cámara en él
     * @param googleMap mapa listo para usarse
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Verificar si se tienen permisos de ubicacion, en caso contrario solicitarlos
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // A request is made only when both fine and coarse location are denied; either one is
            // enough to continue. On this pass no marker is placed.
            permissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {

            // Mostrar boton de ubicacion real del dispositivo en el mapa
            googleMap.setMyLocationEnabled(true);

            // Obtener la ubicacion del cliente
            ParseGeoPoint ubicacion = client == null ? null : client.getParseGeoPoint("Ubicacion");
            // Without Ubicacion no marker is placed and the camera is not moved.
            if(ubicacion != null) {
                // Definir la ubicacion del marker (Coordenadas)
                LatLng ubicacionCliente = new LatLng(ubicacion.getLatitude(), ubicacion.getLongitude());

                // Colocar el marker
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.snippet(client.getString("Direccion"));
                markerOptions.position(ubicacionCliente);
                markerOptions.draggable(false);
                markerOptions.title(client.getString("Nombre"));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_cliente_round));
                // After the marker is added, the camera is centred on the client at zoom 15f.
                googleMap.addMarker(markerOptions);

                // Definir la posición inicial de la cámara y el zoom
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ubicacionCliente, 15f));
            }
        }
    }
}
