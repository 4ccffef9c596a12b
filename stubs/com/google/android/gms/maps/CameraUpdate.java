// Stand-in for Google Maps (a renderer that needs the Play services app); see the class comment.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' CameraUpdate: a camera change made by CameraUpdateFactory and applied by
 * GoogleMap.moveCamera / animateCamera to the map's current camera.
 */
public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, given the camera before it (zoom not yet clamped). */
    abstract CameraPosition applyTo(CameraPosition current);
}
