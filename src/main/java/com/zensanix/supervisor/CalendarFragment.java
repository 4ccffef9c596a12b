/*
 * Lets several days be picked on a MaterialCalendarView for the user given in the arguments, and
 * the next button hands both on to the clients destination under the keys "user" and "fechas".
 */
package com.zensanix.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.supervisor.callbacks.CalendarDecorator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseUser;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;

/**
 * Calendar where the planning dates for a user are chosen; next goes to that user's clients.
 */
public class CalendarFragment extends Fragment {

    public MaterialCalendarView calendarView;
    public ParseUser user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        // Without arguments, user stays null and that null is passed on by the next button.
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }
        calendarView = rootView.findViewById(R.id.calendarView);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        // The decorator gets the fragment itself, so it can reach calendarView and user.
        calendarView.addDecorator(new CalendarDecorator(this));
        // The decorator reads the selection, so it is run again on each change
        calendarView.setOnDateChangedListener((widget, date, selected) -> widget.invalidateDecorators());

        FloatingActionButton next = rootView.findViewById(R.id.btnNextCalendar);
        next.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putParcelable("user", user);
            // CalendarDay is Parcelable (not Serializable); the list is read back as a List
            args.putParcelableArrayList("fechas", new ArrayList<>(calendarView.getSelectedDates()));
            Navigation.findNavController(v).navigate(R.id.action_calendarFragment_to_clientesRuteroFragment, args);
        });
        return rootView;
    }
}
