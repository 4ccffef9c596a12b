// Stand-in for Google Play services (fused location / availability), a device service; see the class comment.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Play services' LocationServices: the entry point to the fused location client. */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
