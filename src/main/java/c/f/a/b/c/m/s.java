package c.f.a.b.c.m;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zensanix.supervisor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import bolts.Task;

/** The app's shared static helpers, under the name the app's files call them by. */
public final class s {

    private s() {
    }

    // Alert with a title, a message and an OK button that closes it
    public static void t0(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), s::q0)
                .show();
    }

    public static void u0(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // Today as dd-MM-yyyy
    public static String a0() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    // A DatePicker date (0-based month) as dd-MM-yyyy
    public static String b0(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    // Current time as HH:mm
    public static String d0() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static void N0(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void q0(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // One Locations row {location, usuarioPointer} for the user
    public static void M0(ParseGeoPoint location, ParseUser user) {
        ParseObject localizacion = new ParseObject("Locations");
        localizacion.put("location", location);
        localizacion.put("usuarioPointer", user);
        localizacion.saveEventually();
    }

    // The home point picked on the map, kept on the user beside the "domicilio" text
    public static void L0(ParseGeoPoint homeLocation, ParseUser user) {
        user.put("ubicacion_domicilio", homeLocation);
        user.saveEventually();
    }

    public static BitmapDescriptor R(int resourceId) {
        return BitmapDescriptorFactory.fromResource(resourceId);
    }

    public static CameraUpdate w0(LatLng latLng, float zoom) {
        return CameraUpdateFactory.newLatLngZoom(latLng, zoom);
    }

    public static CameraUpdate v0(CameraPosition cameraPosition) {
        return CameraUpdateFactory.newCameraPosition(cameraPosition);
    }

    public static <T> T y(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    // Calls back on the main thread with the task's error (null on success)
    public static Task<Void> callbackOnMainThreadAsync(Task<Void> task, final SaveCallback callback) {
        if (callback == null) {
            return task;
        }
        return task.continueWith(t -> {
            Exception error = t.getError();
            if (error != null && !(error instanceof ParseException)) {
                error = new ParseException(error);
            }
            callback.done((ParseException) error);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
