// Stand-in for Google Maps (a renderer that needs the Play services app); see the class comment.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' PolylineOptions: the points and colour of a line to be added. Width,
 * clickability and end cap are taken but not kept, since nothing reads them.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int color = Color.BLACK;

    public PolylineOptions add(LatLng point) {
        if (point == null) {
            throw new NullPointerException("point must not be null.");
        }
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        return this;
    }

    public PolylineOptions endCap(Cap cap) {
        if (cap == null) {
            throw new NullPointerException("endCap must not be null");
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
