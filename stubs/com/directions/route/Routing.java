// Stand-in for the Google-Directions-Android routing library (a web service); see the class comment.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google-Directions-Android's Routing (the real one asks the Google Directions web
 * service, with the API key). Here the route is worked out from the waypoints alone: one route
 * through them in the order given, its length the sum of the great-circle legs between them
 * (haversine, metres, rounded). The travel mode and key are kept but change nothing.
 */
public class Routing extends AbstractRouting {
    private static final double EARTH_RADIUS_M = 6371009.0;

    private final TravelMode travelMode;
    private final List<LatLng> waypoints;
    private final String key;

    private Routing(Builder builder) {
        super(builder.listeners);
        this.travelMode = builder.travelMode;
        this.waypoints = new ArrayList<>(builder.waypoints);
        this.key = builder.key;
    }

    @Override
    ArrayList<Route> findRoutes() throws RouteException {
        double metres = 0;
        for (int i = 1; i < waypoints.size(); i++) {
            LatLng from = waypoints.get(i - 1);
            LatLng to = waypoints.get(i);
            if (from == null || to == null) {
                throw new RouteException("A waypoint is missing.");
            }
            double lat1 = Math.toRadians(from.latitude);
            double lat2 = Math.toRadians(to.latitude);
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(to.longitude - from.longitude);
            double haversine = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            // A straight great-circle length, where the library returns the service's road
            // distance. Two points one degree of latitude apart give about 111195 m.
            metres += 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(haversine)));
        }
        ArrayList<Route> routes = new ArrayList<>();
        // Always one route, so shortestRouteIndex is always 0.
        routes.add(new Route(waypoints, (int) Math.round(metres)));
        return routes;
    }

    public static class Builder {
        private TravelMode travelMode = TravelMode.DRIVING;
        private List<LatLng> waypoints;
        private String key;
        private final List<RoutingListener> listeners = new ArrayList<>();

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder waypoints(List<LatLng> waypoints) {
            this.waypoints = new ArrayList<>(waypoints);
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            listeners.add(listener);
            return this;
        }

        /** Throws IllegalArgumentException when fewer than two waypoints were given. */
        public Routing build() {
            if (waypoints == null || waypoints.size() < 2) {
                throw new IllegalArgumentException("Must supply at least two waypoints to route between.");
            }
            return new Routing(this);
        }
    }
}
