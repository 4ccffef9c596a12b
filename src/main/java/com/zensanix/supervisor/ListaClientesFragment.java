/*
 * Shows the supervisor's clients in a RecyclerView and lets the list be narrowed by typed search
 * text or by one of four colour words picked from a dialog. onCreateView installs an empty adapter
 * and shows the progress bar. onActivityCreated then observes the view model's loadClients(null)
 * data, building a new adapter from each list it delivers. The download menu item queries the
 * Parse "Clientes" class for the current user's city, and onClientesLoaded converts the rows into
 * ClientAssignment objects and posts them to the view model. Tapping a row opens ClientesSingle
 * with the chosen object.
 */
package com.zensanix.supervisor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ClientAdapter;
import app.model.ClientAssignment;
import app.viewmodel.ClientListViewModel;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListaClientesFragment
        extends Fragment
        implements ClientAdapter.ClientClickListener {

    /**
     * Created in onActivityCreated; onClientesLoaded writes downloaded results into its clients
     * LiveData.
     */
    public ClientListViewModel listViewModel;
    public Context context;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Replaced rather than updated: onCreateView sets an empty one and each list from the view
     * model builds a new one, so the search and colour filters act on whichever adapter is
     * current.
     */
    public ClientAdapter adapter;
    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Actualizamos el adapter para mostrar solo los datos nuevos.
        listViewModel = new ViewModelProvider(this).get(ClientListViewModel.class);
        // Observing with getViewLifecycleOwner ties the subscription to the fragment's view, so
        // lists stop arriving once that view is destroyed; each list swaps in a fresh adapter and
        // hides the progress bar shown in onCreateView.
        listViewModel.loadClients(null).observe(getViewLifecycleOwner(), clientes -> {
            adapter = new ClientAdapter(clientes, ListaClientesFragment.this, context);
            recyclerView.setAdapter(adapter);
            setLoading(false);
        });
    }


    @Override
    public void onClientSelected(ParseObject cliente) {
        // Uses the context captured from the root view in onCreateView.
        Intent clientPage = new Intent(context, ClientesSingle.class);
        // Para que no se repita el clientesSingle en pantalla.
        clientPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The object is stored under the key "cliente", the name ClientesSingle must read it back
        // with.
        clientPage.putExtra("cliente", cliente);
        context.startActivity(clientPage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cliente_menu, menu);
        // Agregamos la funcion Search al Menu.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast requires the menu item's action view to be the AndroidX SearchView.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.buscar_cliente));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // Filters on every keystroke; the null check makes typing do nothing while no
                    // adapter exists.
                    adapter.filter.filter(newText);
                }
                // Returning false leaves the default SearchView handling in place; submit adds
                // nothing because filtering already ran as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment would receive neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        rootView = inflater
                .inflate(R.layout.lista_clientes_fragment, container, false);
        // This context is reused for the adapters, the intent in onClientSelected, the colour
        // dialog and the toasts.
        context = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.listaClientes);
        progressBar = rootView.findViewById(R.id.progressClientes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Lista vacía al inicio para llenar dinámicamente.
        List<ClientAssignment> clientes = new ArrayList<>();
        adapter = new ClientAdapter(clientes, this, context);
        recyclerView.setAdapter(adapter);
        // Stays visible until a list arrives from the view model or a download finishes.
        setLoading(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter, then clears the view references kept in fields.
        recyclerView.setAdapter(null);
        recyclerView = null;
        rootView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int opcion = item.getItemId();
        if (opcion == R.id.action_download) {
            setLoading(true);
            // The current user's Ciudad is the zone LoginFragment stores at sign-in;
            // requireNonNull throws if it is unset.
            final ParseUser user = ParseUser.getCurrentUser();
            ParseQuery<ParseObject> queryAsignados = new ParseQuery<>("Clientes");
            // Only clients that have a Usuario pointer are returned, and include fetches that user
            // in the same request.
            queryAsignados.whereExists("Usuario");
            queryAsignados.include("Usuario");
            queryAsignados.whereEqualTo("Zona", Objects.requireNonNull(user.getString("Ciudad")));
            // A zone with 2500 matching clients would show only 2000.
            queryAsignados.setLimit(2000);
            queryAsignados.findInBackground(this::onClientesLoaded);
        } else if (opcion == R.id.action_semaforo) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = getLayoutInflater()
                    .inflate(R.layout.semaforo_dialogo, null);
            ImageView amarillo = dialogView.findViewById(R.id.imAmarillo);
            ImageView blanco = dialogView.findViewById(R.id.imBlanco);
            ImageView rojo = dialogView.findViewById(R.id.imRojo);
            ImageView verde = dialogView.findViewById(R.id.imVerde);
            // Vista personalizada del diálogo.
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
            // Each image sends its fixed word to the adapter's filter, the same path typed search
            // text takes, and closes the dialog.
            amarillo.setOnClickListener(v -> filterAmarillo(dialog, v));
            blanco.setOnClickListener(v -> filterBlanco(dialog, v));
            rojo.setOnClickListener(v -> filterRojo(dialog, v));
            verde.setOnClickListener(v -> filterVerde(dialog, v));
        }
        return false;
    }

    /**
     * On success, results are pinned to the local datastore and handed to the view model, whose
     * observer rebuilds the adapter. When e is non-null the progress bar set before the query is
     * hidden and an error toast appears.
     */
    public void onClientesLoaded(List<ParseObject> clientes, ParseException e) {
        if (e == null) {
            // Guarda los clientes en el almacenamiento local.
            ParseObject.pinAllInBackground(clientes);
            List<ClientAssignment> asignados = new ArrayList<>();
            for (ParseObject cliente : clientes) {
                ClientAssignment asignado = new ClientAssignment();
                asignado.client = cliente;
                // The Usuario data is present here because the query used include("Usuario").
                asignado.user = cliente.getParseUser("Usuario");
                asignados.add(asignado);
            }
            // Actualiza los datos en la lista.
            listViewModel.clients.postValue(asignados);
            setLoading(false);
            Toast.makeText(context, getString(R.string.clientes_actualizados), Toast.LENGTH_LONG).show();
        } else {
            setLoading(false);
            Toast.makeText(context, getString(R.string.algo_salio_mal), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The four filter methods differ only in the word sent to the adapter's filter before the
     * colour dialog is cancelled.
     */
    public void filterAmarillo(AlertDialog dialog, View v) {
        adapter.filter.filter("amarillo");
        dialog.cancel();
    }

    public void filterBlanco(AlertDialog dialog, View v) {
        adapter.filter.filter("blanco");
        dialog.cancel();
    }

    public void filterRojo(AlertDialog dialog, View v) {
        adapter.filter.filter("rojo");
        dialog.cancel();
    }

    public void filterVerde(AlertDialog dialog, View v) {
        adapter.filter.filter("verde");
        dialog.cancel();
    }

    /**
     * Shared by the initial load, each list arriving from the view model, and both outcomes of a
     * download.
     */
    public final void setLoading(Boolean show) {
        // ProgressBar visible mientras se cargan datos.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
