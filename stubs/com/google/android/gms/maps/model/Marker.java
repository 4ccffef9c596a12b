// Stand-in for Google Maps (a renderer that needs the Play services app); see the class comment.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker: a marker on a GoogleMap (made by GoogleMap.addMarker), kept in
 * memory with its position, title, snippet, icon and whether its info window is open (one per map).
 */
public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; map is that map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.draggable = options.isDraggable();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** Stand-in only (the real Marker has no getter): the icon it was added with, or null. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Opens this marker's info window and closes any other on the same map. */
    public void showInfoWindow() {
        for (Marker other : map) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Takes the marker off its map. */
    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}
