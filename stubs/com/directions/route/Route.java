// Stand-in for the Google-Directions-Android routing library (a web service); see the class comment.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google-Directions-Android's Route: the line of a route and its length in metres. */
public class Route {
    private final List<LatLng> points;
    private final int distanceValue;

    Route(List<LatLng> points, int distanceValue) {
        this.points = new ArrayList<>(points);
        this.distanceValue = distanceValue;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Length in metres. */
    public int getDistanceValue() {
        return distanceValue;
    }
}
