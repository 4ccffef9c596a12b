package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' RoundCap: a polyline end drawn as a half circle. */
public final class RoundCap extends Cap {
    public RoundCap() {
    }

    @Override
    public String toString() {
        return "[RoundCap]";
    }
}
