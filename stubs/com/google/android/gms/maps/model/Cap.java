package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Cap: how a polyline's end is drawn (RoundCap is the one the app uses). */
public class Cap {
    protected Cap() {
    }
}
