/*
 * Marks the days that are currently selected in the fragment's calendarView. shouldDecorate
 * answers true for any day found in getSelectedDates, and decorate gives those days bold text and
 * a selection drawable.
 */
package app.supervisor.callbacks;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.zensanix.supervisor.CalendarFragment;
import com.zensanix.supervisor.R;

import java.util.LinkedList;
import java.util.Objects;

public class CalendarDecorator implements DayViewDecorator {

    public final CalendarFragment fragment;

    public CalendarDecorator(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Reads the live selection each time it is asked, so the answer follows whatever is
        // selected when the calendar calls it, not what was selected when the decorator was made.
        return fragment.calendarView.getSelectedDates().contains(day);
    }

    @Override
    public void decorate(DayViewFacade facade) {
        // The span is added only when the facade has a span list, but
        // the drawable is set either way.
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        facade.addSpan(span);

        // requireActivity throws if the fragment is detached, and requireNonNull throws if the
        // drawable lookup returns null.
        Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(fragment.requireActivity(), R.drawable.ic_calendar_selected));
        facade.setSelectionDrawable(drawable);
    }
}
