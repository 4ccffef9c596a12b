/*
 * Static helpers shared by the app. They include a blocking wait on a bolts Task that turns every
 * failure into a ParseException, date and time strings in the default locale, small dialog, toast
 * and keyboard helpers, and two saveEventually writes for user locations.
 */
package common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zensanix.supervisor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import bolts.Task;

/** The app's shared static helpers. */
public final class Utils {

    private Utils() {
    }

    // Blocks until the task ends; its error comes back as a ParseException
    public static <T> T wait(Task<T> task) throws ParseException {
        try {
            // Blocks the calling thread, so this must not run on the main thread.
            task.waitForCompletion();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so callers higher up still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new ParseException(e);
        }
        if (task.isFaulted()) {
            Exception error = task.getError();
            // A ParseException from the task is rethrown as is, keeping its code; any other error
            // is wrapped.
            if (error instanceof ParseException) {
                throw (ParseException) error;
            }
            throw new ParseException(error);
        }
        // A fault is checked before cancellation; a cancelled task is reported as a ParseException
        // wrapping CancellationException.
        if (task.isCancelled()) {
            throw new ParseException(new CancellationException());
        }
        return task.getResult();
    }

    // Today as dd-MM-yyyy
    public static String currentDate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    // A DatePicker date (0-based month) as dd-MM-yyyy
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the given date is set. For example,
        // formatDate(2030, 2, 5) gives "05-03-2030" because the month is 0-based.
        calendar.clear();
        calendar.set(year, month, day);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    // Current time as HH:mm
    public static String currentTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    // First letter in upper case; null or empty text is returned as it is
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first char is changed; the rest keeps its case. For example, "tienda UNO"
        // becomes "Tienda UNO".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    // Alert with a title, a message and an OK button that closes it
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), Utils::dismiss)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is missing, this does nothing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void dismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // One Locations row {location, usuarioPointer} for the user
    public static void saveLocation(ParseGeoPoint location, ParseUser user) {
        ParseObject localizacion = new ParseObject("Locations");
        localizacion.put("location", location);
        localizacion.put("usuarioPointer", user);
        // saveEventually queues the write when offline, so the row may reach the server later or
        // not in this session.
        localizacion.saveEventually();
    }

    // The home point picked on the map, kept on the user beside the "domicilio" text
    public static void saveHomeLocation(ParseGeoPoint homeLocation, ParseUser user) {
        user.put("ubicacion_domicilio", homeLocation);
        // Saves the user object as a whole, through the same eventual queue.
        user.saveEventually();
    }
}
