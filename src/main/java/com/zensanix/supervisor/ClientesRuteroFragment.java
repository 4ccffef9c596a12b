package com.zensanix.supervisor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import common.util.Utils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import app.adapters.RouteClientAdapter;
import app.model.ClientAssignment;
import app.viewmodel.ClientListViewModel;
import androidx.navigation.Navigation;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseUser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento donde se muestran los clientes del usuario y las fechas seleccionadas
 * en el calendario
 */
public class ClientesRuteroFragment extends Fragment {

    // Usuario
    public ParseUser user;
    public LottieAnimationView emptyAnimation;
    // Lista clientes
    public RouteClientAdapter adapter;
    public RecyclerView recyclerView;
    public View rootView;
    public Context context;
    // Lista de fechas seleccionadas
    public List<String> fechas;

    /**
     * Obtiene el usuario de los argumentos y observa la lista de sus clientes
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ClientListViewModel modelInstance;
        // When getArguments() is null no user is read and nothing is observed, so the list keeps the empty
        // adapter set in onCreateView.
        if(getArguments() != null) {
            user = requireArguments().getParcelable("user");
            modelInstance = new ViewModelProvider(this).get(ClientListViewModel.class);
            // La lista se observa con el ciclo de vida de la vista
            modelInstance.loadClients(user).observe(getViewLifecycleOwner(), clientesObserver);
        }
    }

    // Observador para la lista de clientes
    public Observer<List<ClientAssignment>> clientesObserver = new Observer<List<ClientAssignment>>() {
        // Este metodo es llamado asincronamente
        @Override
        public void onChanged(List<ClientAssignment> clientes) {
            // An empty result only shows the animation. The adapter already set stays in place
            // with whatever rows it had.
            if(clientes.isEmpty()) {
                emptyAnimation.setVisibility(View.VISIBLE);
            } else {
                emptyAnimation.setVisibility(View.GONE);
                // Each non-empty delivery builds a new adapter, so a selection made in the
                // previous one is not carried over. goToMaps reads the selection from whichever
                // adapter is current.
                adapter = new RouteClientAdapter(clientes, context);
                // The cache holds as many off-screen rows as there are clients, so rows scrolled
                // back into view are reused without being bound again.
                recyclerView.setItemViewCacheSize(clientes.size());
                recyclerView.setAdapter(adapter);
            }
        }
    };

    // Se sueltan las referencias al recyclerView, a su adaptador y a la vista
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached before the fields are cleared so it no longer refers to this
        // view hierarchy.
        recyclerView.setAdapter(null);
        recyclerView = null;
        rootView = null;
    }

    /**
     * Establece todos los componentes de la vista y sus propiedades
     * @param inflater objeto para inflar el layout de la vista
     * @param container contenedor del fragmento
     * @param savedInstanceState datos de vida del fragmento
     * @return la vista del fragmento
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_clientes_rutero, container, false);
        context = rootView.getContext();

        emptyAnimation = rootView.findViewById(R.id.animation_empty);

        recyclerView = rootView.findViewById(R.id.ListaClientesRutero);

        // Establecer adaptador y layout manager al recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list and a cache size of 0 until the observer delivers the real
        // clients.
        List<ClientAssignment> clientes = new ArrayList<>();
        recyclerView.setItemViewCacheSize(clientes.size());

        adapter = new RouteClientAdapter(clientes, context);
        recyclerView.setAdapter(adapter);

        // Lista donde se muestran las fechas seleccionadas
        final ListView listaFechas = rootView.findViewById(R.id.tvFechaProgramada);

        if(getArguments() != null) {

            user = requireArguments().getParcelable("user");

            // Si se reciben las fechas del calendario
            // entonces se tiene que formatear a String en el formato dd-MM-aaaa
            if(getArguments().getSerializable("fechasString") == null) {
                // Used only when fechasString is absent. A missing fechas entry still leaves an
                // empty list, not null.
                List<CalendarDay> fechasCalendario = (List<CalendarDay>) getArguments().getSerializable("fechas");
                fechas = new ArrayList<>();
                String fecha;
                if(fechasCalendario != null) {
                    for(CalendarDay calendar : fechasCalendario ) {
                        // The first two fields are padded to two digits, so 5 becomes 05. The
                        // third is appended as is, giving text like 05-03- followed by that value.
                        DecimalFormat twoDigitFormat = new DecimalFormat("00");
                        fecha = twoDigitFormat.format(calendar.getDay()) + "-" +
                                twoDigitFormat.format(calendar.getMonth() + 1) + "-" +
                                calendar.getYear();
                        fechas.add(fecha);
                    }
                }
                // Si las fechas ya se reciben como texto
            } else {
                // Text dates are used as given. If they are null, no adapter is set on the date
                // list.
                fechas = (List<String>) getArguments().getSerializable("fechasString");
            }

            // Establecer texto en la lista
            if(fechas!= null) {
                listaFechas.setAdapter(new ArrayAdapter<String>
                                                (rootView.getContext(),
                                                        R.layout.dates_row,
                                                        R.id.list_content,
                                                        fechas));

            }

            FloatingActionButton botonSiguiente = rootView.findViewById(R.id.btnNext2);
            // goToMaps relies on the adapter field, which the observer may replace at any time.
            botonSiguiente.setOnClickListener(this::goToMaps);

            FloatingActionButton botonAtras = rootView.findViewById(R.id.btnBack2);
            // Only the user goes back; the dates and the selected clients are not passed.
            botonAtras.setOnClickListener(view -> {
                        Bundle args = new Bundle();
                        args.putParcelable("user", user);
                        Navigation
                                .findNavController(view)
                                .navigate(R.id.action_clientesRuteroFragment_to_calendarFragment,
                                        args);
                        });
        }

        // Mostrar u ocultar las fechas al hacer clic
        final TextView tvFechas = rootView.findViewById(R.id.txtFechas);
        // Besides this toggle, the list hides itself 3000 ms after onCreateView through the
        // delayed hideDates posted below. That happens whatever the user has toggled by then.
        tvFechas.setOnClickListener(view -> {
                    toggleDates(listaFechas, tvFechas, view);
        });

        // Ocultar lista de fechas
        new Handler().postDelayed(() -> hideDates(listaFechas, tvFechas), 3000);
        return rootView;
    }

    /**
     * Se dirige al mapa de visualización de clientes enviando la lista de clientes seleccionados
     * @param view botón que se presiona
     */
    public void goToMaps(View view) {
        // With no client selected, only a message is shown and there is no navigation.
        if(adapter.selected.isEmpty()) {
            Utils.showToast(requireContext().getApplicationContext(),
                    rootView.getContext()
                            .getString(R.string.debe_elegir_un_cliente));
        } else {
            Bundle args = new Bundle();
            // The dates go on as already formatted text under the key fechas, even when they
            // arrived as CalendarDay objects.
            args.putSerializable("fechas", (Serializable) fechas);
            args.putSerializable("key", (Serializable) adapter.selected);
            args.putParcelable("user", user);
            Navigation
                    .findNavController(view)
                    .navigate(R.id.action_clientesRuteroFragment_to_mapsRuteroFragment, args);
        }
    }

    /**
     * Muestra u oculta las fechas
     * @param listaFechas lista donde se muestran las fechas
     * @param textFechas nombre de la lista
     * @param view vista presionada
     */
    public void toggleDates(ListView listaFechas, TextView textFechas, View view) {
        // The fold icon marks the hidden state and unfold the visible one. hideDates must keep the
        // same pairing.
        if(listaFechas.getVisibility() == View.VISIBLE) {
            listaFechas.setVisibility(View.GONE);
            textFechas.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    getResources().getDrawable(R.drawable.ic_fold, null),
                    null);
        } else {
            textFechas.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    getResources().getDrawable(R.drawable.ic_unfold, null),
                    null);
            listaFechas.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ocultar lista de fechas
     * @param listaFechas lista donde se muestran las fechas
     * @param textFechas nombre de la lista
     */
    public void hideDates(ListView listaFechas, TextView textFechas) {
        // This uses the same icon as the hidden branch of toggleDates so the two stay consistent.
        listaFechas.setVisibility(View.GONE);
        textFechas.setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                textFechas.getResources().getDrawable(R.drawable.ic_fold, null),
                null);
    }

}
