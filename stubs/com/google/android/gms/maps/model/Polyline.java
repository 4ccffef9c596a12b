// Stand-in for Google Maps (a renderer that needs the Play services app); see the class comment.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polyline: a line on a GoogleMap (made by GoogleMap.addPolyline), kept in
 * memory with its points and colour.
 */
public final class Polyline {
    private final List<Polyline> map;
    private List<LatLng> points;
    private final int color;

    /** Made by GoogleMap.addPolyline; map is that map's list of polylines. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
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

    public int getColor() {
        return color;
    }

    /** Takes the line off its map. */
    public void remove() {
        map.remove(this);
    }
}
