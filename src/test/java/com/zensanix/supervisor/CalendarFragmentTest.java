/*
 * Robolectric tests of CalendarFragment, plus helpers that other tests reuse. open shows the
 * calendar in DrawerActivity's graph with a user argument, next presses the button and returns the
 * clients fragment then shown, and chooseDays combines them with days selected in code. The test
 * taps day 15 in the visible month, checks the decorator styled it, adds a fixed date and checks
 * both dates and the same user reach ClientesRuteroFragment.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.parse.ParseUser;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Days chosen for an advisor (the tapped one decorated) go on to his clients. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    static CalendarFragment open(DrawerActivity activity, ParseUser user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        return DrawerActivityTest.go(activity, R.id.calendarFragment, args);
    }

    static ClientesRuteroFragment next(DrawerActivity activity, CalendarFragment calendar) {
        calendar.getView().findViewById(R.id.btnNextCalendar).performClick();
        return DrawerActivityTest.shown(activity, R.id.clientesRuteroFragment);
    }

    /** Opens the calendar for user, selects the days and presses next. */
    static ClientesRuteroFragment chooseDays(DrawerActivity activity, ParseUser user, CalendarDay... days) {
        CalendarFragment calendar = open(activity, user);
        for (CalendarDay day : days) {
            // Selection is made in code, with no taps on day views.
            calendar.calendarView.setDateSelected(day, true);
        }
        return next(activity, calendar);
    }

    /** The day cell of the month on screen showing text. */
    private static CheckedTextView shownDay(View view, String text) {
        // Depth-first search returning the first match. getGlobalVisibleRect is true only for a
        // view on screen, so the "15" on neighbouring month pages is skipped.
        if (view instanceof CheckedTextView && ((CheckedTextView) view).getText().toString().equals(text)
                && view.getGlobalVisibleRect(new Rect())) {
            return (CheckedTextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckedTextView found = shownDay(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tappedAndSelectedDaysGoWithUserToClients() throws Exception {
        DrawerActivity activity = DrawerActivityTest.open(Backend.unique("Zona "));
        ParseUser me = ParseUser.getCurrentUser();
        CalendarFragment calendar = open(activity, me);
        CheckedTextView day = shownDay(calendar.calendarView, "15");
        day.performClick();
        // The span range 0..2 covers the two characters of "15"; exactly one StyleSpan shows the
        // decorator styled the tapped day once.
        assertEquals(1, ((Spanned) day.getText()).getSpans(0, 2, StyleSpan.class).length);
        // The tapped day is read back from the selection, so the test does not depend on which
        // month is shown.
        CalendarDay tapped = calendar.calendarView.getSelectedDates().get(0);
        // The month is 0-based, so 10 is November; the clients screen shows this day as
        // "21-11-2030".
        CalendarDay other = CalendarDay.from(2030, 10, 21);
        calendar.calendarView.setDateSelected(other, true);

        ClientesRuteroFragment clientes = next(activity, calendar);

        // assertSame requires the very instance passed to the calendar, not an equal copy.
        assertSame(me, clientes.requireArguments().getParcelable("user"));
        assertEquals(Arrays.asList(tapped, other), clientes.requireArguments().getParcelableArrayList("fechas"));
    }
}
