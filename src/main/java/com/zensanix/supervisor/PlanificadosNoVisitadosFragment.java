/*
 * Shows the planned clients that have not been visited yet, fed by a PlanViewModel, with a search
 * box that filters the list. onCreateView inflates the layout, binds the views, attaches an empty
 * adapter and shows the progress bar. onActivityCreated, which runs after it, creates the view
 * model, calls init and observes the planned-client list and the error stream with the view
 * lifecycle. Each non-empty emission replaces the adapter, and every emission or error hides the
 * progress bar. The options menu keeps only the search action, whose text changes go to the
 * current adapter's filter.
 */
package com.zensanix.supervisor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import app.adapters.ClientAdapter;
import app.model.ClientAssignment;
import app.viewmodel.PlanViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment con los clientes planificados que aún no han sido visitados.
 */

public class PlanificadosNoVisitadosFragment extends Fragment
        implements ClientAdapter.ClientClickListener {

    public RecyclerView recyclerView;
    public View rootView;
    public TextView countText;
    public ProgressBar progressBar;
    public Context context;
    /**
     * Replaced on each non-empty emission, so the search filter acts on the latest list.
     */
    public ClientAdapter adapter;
    public LottieAnimationView emptyAnimation;
    public PlanViewModel viewModel;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the same view model instance returns while the fragment
        // lives; init is still called on every onActivityCreated.
        viewModel = new ViewModelProvider(this).get(PlanViewModel.class);
        viewModel.init();

        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // the fields bound in onCreateView are set whenever showPlanificados or showError runs.
        viewModel.getPlannedClients().observe(
                getViewLifecycleOwner(), this::showPlanificados);
        viewModel.error.observe(getViewLifecycleOwner(), this::showError);
    }

    /**
     * A failed query hides the progress bar and tells the user.
     */
    public void showError(ParseException e) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, getString(R.string.algo_salio_mal), Toast.LENGTH_LONG).show();
    }

    public void showPlanificados(List<ClientAssignment> planificados) {

        // An empty list shows the animation but keeps the previous adapter and count, so rows from
        // an earlier emission stay on screen.
        if (planificados.isEmpty()) {
            emptyAnimation.setVisibility(View.VISIBLE);
        } else {
            emptyAnimation.setVisibility(View.GONE);
            adapter = new ClientAdapter(planificados, PlanificadosNoVisitadosFragment.this, context);
            recyclerView.setAdapter(adapter);
            // The count is updated only for non-empty lists.
            countText.setText(String.valueOf(planificados.size()));
        }
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.planificados_no_visitados_fragment,
                container, false);


        context = rootView.getContext();

        progressBar = rootView.findViewById(R.id.progressClientes);
        emptyAnimation = rootView.findViewById(R.id.animation_empty);
        countText = rootView.findViewById(R.id.tvCantidad);
        recyclerView =  rootView.findViewById(R.id.rvListaClienteporVisitar);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Starts empty so the RecyclerView and the search filter have an adapter before any data
        // arrives.
        ArrayList<ClientAssignment> clientes = new ArrayList<>();

        adapter = new ClientAdapter(clientes, this, context);
        recyclerView.setAdapter(adapter);

        // Stays visible until the first emission or error hides it.
        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        recyclerView.setAdapter(null); // Se libera el adaptador
        recyclerView = null;
        rootView = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cliente_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem semaforoButton = menu.findItem(R.id.action_semaforo);
        MenuItem buttonDownload = menu.findItem(R.id.action_download);
        // The shared cliente_menu also carries semaforo and download actions, hidden in this list.
        semaforoButton.setVisible(false);
        buttonDownload.setVisible(false);

        //asignacion de inputfromuser en menu
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getString(R.string.buscar_cliente));
        // onQueryTextSubmit ignores the submitted text, and onQueryTextChange filters the adapter
        // by the typed string. Both return false.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (adapter != null)
                    adapter.getFilter().filter(newText);

                return false;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every item unconsumed, so other handlers still process it.
        return false;
    }


    @Override
    public void onClientSelected(ParseObject cliente) {
        // Sin acción al seleccionar un cliente en esta lista
    }

}
