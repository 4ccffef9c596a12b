/*
 * Passes the location permission outcome back into RegisterFragment. A grant fetches the last
 * location, a denial shows the rationale dialog (which can request again), and a blocked
 * permission opens app settings.
 */
package com.zensanix.supervisor;

import permission.fragment.PermissionCallback;

public class RegisterPermissionCallback implements PermissionCallback {
    public final RegisterFragment fragment;

    public RegisterPermissionCallback(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionBlocked() {

        fragment.openAppSettings(fragment.hostContext);
    }

    @Override
    public void onPermissionGranted() {
        RegisterFragment.refreshLastLocation(fragment);
    }

    @Override
    public void onPermissionDenied() {

        RegisterFragment.launchLocationPermissionRationale(fragment);
    }
}
