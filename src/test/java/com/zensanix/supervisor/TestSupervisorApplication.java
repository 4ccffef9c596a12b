/*
 * Replaces the app's Application in tests. Before the real onCreate runs, it grants three normal
 * manifest permissions through the shadow application and resets Parse's static state. This lets
 * SupervisorApplication initialise Parse afresh for each test.
 */
package com.zensanix.supervisor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseTestAccess;

/**
 * The app's Application under test: grants the install-time (normal) permissions of the manifest,
 * as a device does on install, and restarts Parse for each test's new Application.
 */
public class TestSupervisorApplication extends SupervisorApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        ParseTestAccess.reset();
        super.onCreate();
    }
}
