/*
 * Tests PlacePickerActivity with the Geocoder replaced by the Gazetteer shadow, which answers from
 * a static list that place fills. The first test grants location and feeds a GPS fix. It then
 * searches a typed name and taps the map, checking the camera, the shown address and the returned
 * result. The second runs without permission and expects the permission request and a cancelled
 * result. The third grants permission after the map is ready and checks that a tapped point is
 * still returned.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The place picker finds, shows and returns a point. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacePickerActivityTest.Gazetteer.class)
public class PlacePickerActivityTest {
    /**
     * The device's geocoder service (Robolectric's ShadowGeocoder answers only a Geocoder the test
     * holds): finds names among, and points nearest to, the places the test lists.
     */
    @Implements(Geocoder.class)
    public static class Gazetteer {
        /**
         * The list is static and shared across tests, so each test that adds places must clear it,
         * as the first test does at its end.
         */
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>(PLACES);
            // Case-insensitive substring match on the feature name: "amazonas" matches "Av.
            // Amazonas N24" but not "Plaza Grande". It returns at most max places in the order
            // added, or an empty list if none match.
            found.removeIf(a -> !a.getFeatureName().toLowerCase().contains(name.toLowerCase()));
            return found.subList(0, Math.min(max, found.size()));
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> sorted = new ArrayList<>(PLACES);
            // Places are sorted by plain distance in degrees. A tap at (-0.2201, -78.5102) is
            // about 0.0002 from Plaza Grande (-0.22, -78.51) and about 0.0285 from Amazonas (-0.2,
            // -78.49), so Plaza Grande comes first.
            sorted.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
            return sorted.subList(0, Math.min(max, sorted.size()));
        }
    }

    private static String place(String feature, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(feature);
        address.setLocality("Quito");
        address.setAdminArea("Pichincha");
        address.setCountryName("Ecuador");
        address.setLatitude(lat);
        address.setLongitude(lng);
        Gazetteer.PLACES.add(address);
        // The returned text is the address line the activity is expected to show: feature,
        // locality, admin area and country joined by ", ".
        return feature + ", Quito, Pichincha, Ecuador";
    }

    @Test
    public void startsAtDeviceFindsTypedAddressShowsTappedOneAndReturnsIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Permission is granted and a fix is simulated before the activity is built, so the camera
        // is expected to start at the device's location (-0.18, -78.47).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-0.18);
        fix.setLongitude(-78.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        String amazonas = place("Av. Amazonas N24", -0.2, -78.49);
        String plaza = place("Plaza Grande", -0.22, -78.51);
        PlacePickerActivity activity = Robolectric.buildActivity(PlacePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(-0.18, -78.47), activity.map.getCameraPosition().target);
        TextView shown = activity.findViewById(R.id.tvDireccionPicker);

        EditText search = activity.findViewById(R.id.etDireccionSearch);
        // Searching with the field empty sets escribir_direccion as the field's error.
        activity.findViewById(R.id.btnSearch).performClick();
        assertEquals(activity.getString(R.string.escribir_direccion), String.valueOf(search.getError()));
        search.setText("amazonas");
        activity.findViewById(R.id.btnSearch).performClick();
        assertEquals(new LatLng(-0.2, -78.49), activity.map.getCameraPosition().target);
        assertEquals(amazonas, shown.getText().toString());

        // The result returns the tapped point itself, while the address shown and returned is that
        // of the nearest listed place.
        activity.map.clickMap(new LatLng(-0.2201, -78.5102));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(plaza, shown.getText().toString());
        activity.findViewById(R.id.fabSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(-0.2201, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(-78.5102, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(plaza, result.getStringExtra("Direccion"));
        // Clearing the static list keeps these places out of the other tests.
        Gazetteer.PLACES.clear();
    }

    @Test
    public void withoutPermissionAsksItAndConfirmWithoutPointShowsError() {
        PlacePickerActivity activity = Robolectric.buildActivity(PlacePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // With no point chosen, confirming shows algo_salio_mal; its OK button finishes the
        // activity with RESULT_CANCELED.
        activity.findViewById(R.id.fabSelect).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.algo_salio_mal), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void permissionGrantedAfterMapIsReadyLetsPickAPoint() {
        PlacePickerActivity activity = Robolectric.buildActivity(PlacePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission request is answered through the activity started for it; replying with
        // these extras, where 0 means granted, delivers the grant after the map is already ready.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0}));

        activity.map.clickMap(new LatLng(-0.2, -78.49));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fabSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(-0.2, shadowOf(activity).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }
}
