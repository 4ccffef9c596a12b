/*
 * Draws the routes returned by the routing library on the map and updates the activity's route
 * points and distance label. For each route in order, it adds a polyline in the primary colour,
 * then overwrites routePoints and the kilometre text, so after the loop both show the last route.
 * Start, failure and cancellation do nothing.
 */
package app.supervisor.callbacks;

import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.RoutingListener;
import java.util.Objects;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.maps.model.LatLng;
import com.zensanix.supervisor.R;
import com.zensanix.supervisor.UserLocationActivity;

import java.util.ArrayList;

public class RouteCallback implements RoutingListener {

    public final GoogleMap map;
    public final UserLocationActivity activity;

    public RouteCallback(UserLocationActivity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
    }

    @Override
    public void onRoutingStart() {
    }

    @Override
    public void onRoutingSuccess(ArrayList<Route> route, int id) {
        for (int i = 0; i < route.size(); i++) {
            PolylineOptions polyOptions = new PolylineOptions();
            // This two-argument getColor overload needs API level 23 or later.
            polyOptions.color(activity.getResources().getColor(R.color.colorPrimary, activity.getTheme()));
            // Width grows by 3 per route, for example 10, 13, 16 for three routes, so later routes
            // draw wider over earlier ones.
            polyOptions.width(10 + i*3);
            Objects.requireNonNull(route.get(i).getPoints(), "points must not be null.");
            for (LatLng point : route.get(i).getPoints()) {
                polyOptions.add(point);
            }
            this.map.addPolyline(polyOptions);
            activity.routePoints = route.get(i).getPoints();
            // Integer division truncates metres to whole kilometres: 12,999 m shows as "12 Km.",
            // and anything under 1,000 m as "0 Km.".
            int distanceKm = route.get(i).getDistanceValue() / 1000;
            String kmText = distanceKm + " Km.";
            activity.kilometersText.setText(kmText);
        }
    }

    @Override
    public void onRoutingFailure(RouteException error) {
    }

    @Override
    public void onRoutingCancelled() {

    }
}
