/*
 * Lists visit records for a day, starting with today, and lets the user filter them by client or
 * pick another date. onCreateView sets up the views with an empty adapter, and onActivityCreated
 * must run after it because it uses the progress bar and list. Today's records are queried on a
 * new thread into a fresh LiveData. A date chosen in the calendar dialog empties the list,
 * retitles the action bar and observes the ViewModel's result for that date. Each result hides
 * loading and shows either the empty animation or a new adapter, which the search box filters.
 */
package com.zensanix.supervisor;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import common.util.Utils;

import app.adapters.VisitAdapter;
import app.model.ManagementRecord;
import app.viewmodel.ManagementViewModel;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class VisitasFragment extends Fragment implements VisitAdapter.VisitClickListener{

    public RecyclerView visitsRecycler;
    public View rootView;
    public VisitAdapter adapter;
    public List<ManagementRecord> visitList;

    public LottieAnimationView emptyAnimation;
    public ProgressBar progressBar;

    public Context context;

    public ManagementViewModel visitsViewModel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLoading(true);
        visitsViewModel = new ViewModelProvider(this).get(ManagementViewModel.class);
        String todayRawDate = Utils.currentDate();
        // today's visits are loaded on a background thread into a fresh LiveData
        visitsViewModel.managements = new MutableLiveData<>();
        new Thread(() -> visitsViewModel.queryManagements(todayRawDate)).start();

        // LiveData hands a newly active observer its latest value, so a result set before this
        // line still reaches it.
        visitsViewModel.managements.observe(getViewLifecycleOwner(), visits -> {
            Log.d("VisitasFragment","getVisitasP");
            setLoading(false);
            // An empty list shows the animation and keeps the old adapter; a non-empty list
            // replaces it.
            if (visits.isEmpty()) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
                adapter = new VisitAdapter(visits, this);
                visitsRecycler.setAdapter(adapter);
            }
        });
    }

    /**
     * Both helpers switch between VISIBLE and GONE, so hidden views take no layout space.
     */
    public final void setLoading(Boolean loading){
        progressBar.setVisibility(loading ?  View.VISIBLE : View.GONE);
    }

    public final void setEmptyVisible(boolean empty){
        emptyAnimation.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.visitas_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.buscar_cliente));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing before any adapter exists is ignored; returning false leaves the
                // SearchView's default handling in place.
                if(adapter != null) {
                    adapter.filter.filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_visitas, container, false);
        visitsRecycler = rootView.findViewById(R.id.rvVisitas);
        emptyAnimation = rootView.findViewById(R.id.animation_empty);
        context = rootView.getContext();
        progressBar = rootView.findViewById(R.id.progressVisitas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        visitsRecycler.setLayoutManager(layoutManager);
        // An empty list gives the RecyclerView an adapter before any data arrives.
        this.visitList = new ArrayList<>();
        adapter = new VisitAdapter(this.visitList, this);
        visitsRecycler.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter and view references that belong to the destroyed view.
        visitsRecycler.setAdapter(null);
        visitsRecycler = null;
        rootView = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.action_calendar){
            // Loading is shown before the dialog opens and is hidden in the result observer below,
            // or when the dialog is dismissed without a date.
            setLoading(true);
            Log.d("VisitasFragment","showCalendar() called");
            // Today's fields seed the dialog's initial date and are compared with the chosen date
            // below.
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, (v, selectedYear, selectedMonth, dayOfMonth) -> {
                // Clearing the old list and setting a new empty adapter blanks the screen while
                // the chosen date loads.
                visitList.clear();
                visitList = new ArrayList<>();
                adapter = new VisitAdapter(visitList, this);
                visitsRecycler.setAdapter(adapter);
                // Both dates use the 0-based month from Calendar and the picker, so the strings
                // from Utils.formatDate compare equal for the same day.
                String todayDate = Utils.formatDate(year, month, day);
                String dateFromPicker = Utils.formatDate(selectedYear, selectedMonth, dayOfMonth);
                // A date other than today goes into the title as "Visitas de" plus the formatted
                // date; choosing today sets "Visitas de hoy".
                if (!todayDate.equals(dateFromPicker)) {
                    Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setTitle("Visitas de " + Utils.formatDate(selectedYear, selectedMonth, dayOfMonth));
                }else{
                    Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setTitle("Visitas de hoy");
                }
                String rawDate = Utils.formatDate(selectedYear, selectedMonth, dayOfMonth);
                // The result is handled like the first load, and the observer is tied to the view
                // lifecycle.
                visitsViewModel.loadManagements(rawDate).observe(getViewLifecycleOwner(),
                        visits -> {
                            Log.d("VisitasFragment", "getVisitasC");
                            if (visits.isEmpty()) {
                                setLoading(false);
                                setEmptyVisible(true);
                            } else {
                                setEmptyVisible(false);
                                setLoading(false);
                                adapter = new VisitAdapter(visits, this);
                                visitsRecycler.setAdapter(adapter);
                                Log.d("VisitasFragment", "getVisitasEnd");
                            }
                        });


            }, year, month, day);
            // Cancelling by Back or by touching outside the dialog hides loading; a chosen date
            // leaves it visible until results arrive.
            datePickerDialog.setOnCancelListener(dialog -> setLoading(false));
            datePickerDialog.show();
        }
        // False is returned for every item, so the selection is not reported as consumed here.
        return false;
    }


}
