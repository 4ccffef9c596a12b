// Stand-in for Google Play services (fused location / availability), a device service; see the class comment.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' GoogleApiAvailability (play-services-base, not served). The Google
 * services the app uses (maps, fused location) are stand-ins here that are always there, so it
 * answers ConnectionResult.SUCCESS. ConnectionResult and the parent GoogleApiAvailabilityLight are
 * the real ones from play-services-basement (on the class path through play-services-tasks).
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    /** A dialog telling the user about errorCode; null for SUCCESS, which needs none. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        // Other codes get a plain message with OK; the Play services dialog offers a way to
        // resolve the error instead, and gives null for codes that cannot be resolved.
        return new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
