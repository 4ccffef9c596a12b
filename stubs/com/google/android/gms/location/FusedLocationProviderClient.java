// Stand-in for Google Play services (fused location / availability), a device service; see the class comment.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' FusedLocationProviderClient (the real one needs the Play services
 * app). It reads the platform LocationManager (Robolectric's ShadowLocationManager can set it) over
 * the GPS, network and fused providers the device has:
 * - getLastLocation(): the newest of their last known fixes (the more accurate one on a tie), or null;
 * - requestLocationUpdates(): a platform listener on each of those providers, at most one fix per
 *   fastest interval (by the fixes' times), forwarding each fix as a LocationResult on the looper given;
 * - removeLocationUpdates() takes that listener off; flushLocations() has nothing batched to flush.
 * Without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION the tasks fail with a SecurityException.
 */
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        if (!permitted()) {
            return Tasks.forException(denied());
        }
        Location best = null;
        for (String provider : providers()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()
                    || (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy()))) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (!permitted()) {
            return Tasks.forException(denied());
        }
        removeLocationUpdates(callback);
        // Each provider's fix goes out alone as a one-fix LocationResult, so GPS and network can
        // both report in turn; Play services fuses them.
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        // Priority is ignored and no minimum distance is set. With the defaults, min(3600000,
        // 600000) asks the platform for 600000 ms.
        long minTime = Math.min(request.getInterval(), request.getFastestInterval());
        for (String provider : providers()) {
            locationManager.requestLocationUpdates(provider, minTime, 0f, listener, looper);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> flushLocations() {
        return Tasks.forResult(null);
    }

    private List<String> providers() {
        List<String> present = locationManager.getAllProviders();
        List<String> used = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (present.contains(provider)) {
                used.add(provider);
            }
        }
        return used;
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static SecurityException denied() {
        return new SecurityException("ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission needed");
    }
}
