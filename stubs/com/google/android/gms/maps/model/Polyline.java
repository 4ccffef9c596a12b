// Stand-in for Google Maps (a renderer that needs the Play services app); see the class comment.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polyline: a line on a GoogleMap (made by GoogleMap.addPolyline), kept in
 * memory with its points and look.
 */
public final class Polyline {
    private final List<Polyline> map;
    private List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean clickable;
    private final Cap endCap;

    /** Made by GoogleMap.addPolyline; map is that map's list of polylines. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.clickable = options.isClickable();
        this.endCap = options.getEndCap();
    }

    /** A copy of the line's points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        if (points == null) {
            throw new NullPointerException("points must not be null");
        }
        this.points = new ArrayList<>(points);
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

    /** Takes the line off its map. */
    public void remove() {
        map.remove(this);
    }
}
