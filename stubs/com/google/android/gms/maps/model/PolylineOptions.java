// Stand-in for Google Maps (a renderer that needs the Play services app); see the class comment.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps' PolylineOptions: the points and look of a line to be added. */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10.0f;
    private int color = 0xFF000000;
    private boolean clickable;
    private Cap endCap;

    public PolylineOptions add(LatLng point) {
        if (point == null) {
            throw new NullPointerException("point must not be null.");
        }
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolylineOptions endCap(Cap cap) {
        if (cap == null) {
            throw new NullPointerException("endCap must not be null");
        }
        endCap = cap;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Cap getEndCap() {
        return endCap;
    }
}
