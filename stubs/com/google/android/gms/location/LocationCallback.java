/*
 * Does nothing until overridden.
 */
package com.google.android.gms.location;

/** Stand-in for Play services' LocationCallback: receives the fixes asked for with requestLocationUpdates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
