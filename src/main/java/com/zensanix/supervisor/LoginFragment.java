/*
 * Signs a supervisor in with an email, a password and a zone entered as a chip, typed with
 * autocomplete or picked from a list dialog. onClick checks the fields in a fixed order and, if
 * all pass, starts an asynchronous Parse login handled by a LoginCallback built from this
 * fragment, the first chip value and the clicked view. onLoginResult takes the outcome: only users
 * flagged Administrador stay signed in, with their zone saved as Ciudad. Those with AdmCompleto
 * get locally pinned visit-state objects and move to DrawerActivity; the rest go to registration.
 * Non-administrators are logged out and shown an alert.
 */
package com.zensanix.supervisor;

import androidx.navigation.Navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.supervisor.callbacks.LoginCallback;
import app.adapters.ZoneAdapter;

import common.util.Utils;

import com.hootsuite.nachos.NachoTextView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginFragment
        extends Fragment
        implements ZoneAdapter.ZoneClickListener,
        View.OnClickListener {

    /**
     * Holds the zone as chips; onClick uses only the first chip value.
     */
    public NachoTextView zonasTextView;
    public LinearLayout loginForm;
    public ProgressBar loginProgress;
    public EditText emailEditText;
    public EditText passwordEditText;
    public Context context;
    /**
     * Read from the Zonas string array, so a position from ZoneAdapter indexes straight into it;
     * Arrays.asList gives a fixed-size list.
     */
    public List<String> zonas;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login,
                container, false);
        context = rootView.getContext();
        zonas = Arrays.asList(context.getResources().getStringArray(R.array.Zonas));
        loginForm = rootView.findViewById(R.id.login_form);
        loginProgress = rootView.findViewById(R.id.login_progress_login);
        // Ingreso de E-mail y Contraseña. Seleccion de Zona.
        emailEditText = rootView.findViewById(R.id.edEmailLogin);
        passwordEditText = rootView.findViewById(R.id.edPasswordLogin);
        // Tapping this image opens the zone list dialog built from zonas.
        ImageView imLista = rootView.findViewById(R.id.imListaZonas);
        zonasTextView = rootView.findViewById(R.id.edZonas);
        TextView forgotPasswordText = rootView.findViewById(R.id.forgot_pass);
        Button signInButton = rootView.findViewById(R.id.sign_in_button);
        // Click para mostrar la lista de Zonas en Dialogo.
        imLista.setOnClickListener(v -> showZonasDialog(context, v, zonas));
        // Autocompletado del campo Zonas con la lista de Zonas.
        ArrayAdapter<String> zonasAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.Zonas));
        zonasTextView.setAdapter(zonasAdapter);
        // Tapping a chip re-enables the field and puts that chip back into edit mode so its text
        // can be changed.
        zonasTextView.setOnChipClickListener((chip, e) -> {
            zonasTextView.setEnabled(true);
            zonasTextView.setEditingChip(chip, true);
        });
        // Click a Olvido Clave y Botón Ingresar.
        forgotPasswordText.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.forgot_pass) {
            // Navigation Component para Recuperar Contraseña.
            Navigation.findNavController(v).navigate(R.id.action_loginFragment_to_forgotPasswordFragment,
                    null, null);
        } else if (id == R.id.sign_in_button) {
            // Validación de campos editText.
            boolean cancel = false;
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            // Only the first failing check gets an error: empty email, then email pattern, then
            // empty password, then a missing "@", then no zone chip.
            if (TextUtils.isEmpty(email)) {
                emailEditText.setError(context.getString(R.string.este_campo_oblig));
                cancel = true;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEditText.setError(context.getString(R.string.email_invalido));
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                passwordEditText.setError(context.getString(R.string.este_campo_oblig));
                cancel = true;
            } else if (!emailEditText.getText().toString()
                    .contains("@")){
                emailEditText.setError(context.getString(R.string.formato_correo));
                cancel = true;
            } else if (zonasTextView.getChipValues().isEmpty()) {
                zonasTextView.setError(context.getString(R.string.este_campo_oblig));
                cancel = true;
            }
            // Email and password are trimmed only after the checks pass, so the values sent to
            // Parse lose their surrounding spaces.
            if (!cancel) {
                // Si ingresa todos los campos Nacho correctamente avanza el Login.
                email = email.trim();
                password = password.trim();
                // With chips A and B entered, the login goes ahead with A alone.
                String zona = zonasTextView.getChipValues().get(0);
                // Validación como ADM: Inicia sesión en Parse con el email y contraseña.
                ParseUser.logInInBackground(email, password,
                        new LoginCallback(this, zona, v));
                // Hides the form while the login runs; every branch of onLoginResult hides the
                // progress bar again.
                showProgress(true);
            }
        }
    }

    public void onLoginResult(String zona, View v, ParseUser user, ParseException exception) {
        if (user != null) {
            // Read before the Administrador check, so it decides Home versus registration for
            // administrators only.
            boolean registrationComplete = user.getBoolean("AdmCompleto");
            if (user.getBoolean("Administrador")) {
                // ListaClientesFragment filters downloaded clients by this Ciudad value;
                // saveEventually queues the save so it can complete later when offline.
                user.put("Ciudad", zona);
                user.saveEventually();
                // Finaliza loading.
                showProgress(false);
                // Usuario ADM que completo su registro ingresa Home.
                if (registrationComplete) {
                    // Creación de Estados de Visitas.
                    createVisitaObjects(user);
                    // The new activity starts from requireActivity, while finish goes through the
                    // view's context, which must be a MainActivity for the cast to succeed.
                    startActivity(new Intent(requireActivity(), DrawerActivity.class));
                    ((MainActivity) v.getContext()).finish();
                } else {
                    // Usuario ADM no completado, avanza al Registro.
                    Navigation.findNavController(v).navigate(R.id.action_loginFragment_to_registerFragment);
                }
            } else {
                // Logging out ensures no session remains for a user without the Administrador
                // flag.
                ParseUser.logOut();
                showProgress(false);
                Utils.showAlert(requireActivity(),
                        context.getString(R.string.perfil_incorrecto),
                        context.getString(R.string.debe_perfil_adm));
            }
        } else {
            // A null user covers every login failure; the exception is not inspected, so any
            // failure shows the same alert.
            showProgress(false);
            Utils.showAlert(requireActivity(),
                    context.getString(R.string.no_existe_usuario),
                    context.getString(R.string.no_usuario_mensaje));
        }
    }

    public final void showProgress(Boolean show) {
        // Barra de carga de Usuario.
        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // Form and progress bar always take opposite visibilities.
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public final void createVisitaObjects(ParseUser parseUser) {
        // Pins five objects locally, each pointing to the user: EstadoVisita, Almuerzo, Banco and
        // Oficina with visitaAbierta false, and Estado with activo true; nothing here saves them
        // to the server.
        ParseObject visita = new ParseObject("EstadoVisita");
        visita.put("User", parseUser);
        visita.put("visitaAbierta", false);
        visita.pinInBackground();
        ParseObject almuerzo = new ParseObject("Almuerzo");
        almuerzo.put("User", parseUser);
        almuerzo.put("visitaAbierta", false);
        almuerzo.pinInBackground();
        ParseObject banco = new ParseObject("Banco");
        banco.put("User", parseUser);
        banco.put("visitaAbierta", false);
        banco.pinInBackground();
        ParseObject oficina = new ParseObject("Oficina");
        oficina.put("User", parseUser);
        oficina.put("visitaAbierta", false);
        oficina.pinInBackground();
        ParseObject estadoUsuario = new ParseObject("Estado");
        estadoUsuario.put("User", parseUser);
        estadoUsuario.put("activo", true);
        estadoUsuario.pinInBackground();
    }

    public final void showZonasDialog(Context context, View v, List<String> dataZonas) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false the parent only supplies layout parameters; the view is shown
        // through the dialog.
        View subView = inflater.inflate(R.layout.zonas_list, v.findViewById(R.id.loginFragment), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(subView);
        RecyclerView recycler = subView.findViewById(R.id.rvCate);
        final AlertDialog dialog = builder.create();
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
        // Lista de datos en Dialogo.
        ZoneAdapter adapter = new ZoneAdapter(dataZonas, LoginFragment.this, dialog);
        recycler.setAdapter(adapter);
        builder.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onZoneSelected(int position, AlertDialog dialog) {
        // Listener al seleccionar una Zona.
        List<String> list = new ArrayList<>();
        // Replaces any existing chips with the single picked zone, since position indexes zonas,
        // the list this dialog displays.
        list.add(zonas.get(position));
        zonasTextView.setText(list);
        dialog.dismiss();
    }
}
