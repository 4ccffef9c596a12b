package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor: an icon for a marker, kept as the drawable resource it
 * comes from (nothing is drawn). Two descriptors of the same resource are equal.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
