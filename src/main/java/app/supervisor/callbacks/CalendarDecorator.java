package app.supervisor.callbacks;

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

/**
 * Marks the days currently selected in the calendar with bold text and a selection drawable.
 */
public class CalendarDecorator implements DayViewDecorator {

    public final CalendarFragment calendar;

    public CalendarDecorator(CalendarFragment fragment) {
        this.calendar = fragment;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The selection is read at each call, so the result always follows the current selection.
        return calendar.calendarView.getSelectedDates().contains(day);
    }

    @Override
    public void decorate(DayViewFacade facade) {
        // Style 1 is Typeface.BOLD. The span is added only when the facade has a span list, but
        // the drawable is set either way.
        StyleSpan span = new StyleSpan(1);
        facade.addSpan(span);

        Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(calendar.requireActivity(), R.drawable.ic_calendar_selected));
        facade.setSelectionDrawable(drawable);
    }
}
