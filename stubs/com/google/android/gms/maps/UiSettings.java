package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings: the map's on-screen controls, kept as flags (nothing is drawn). */
public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
