// Stand-in for the Google-Directions-Android routing library (a web service); see the class comment.
package com.directions.route;

import java.util.ArrayList;

/** Stand-in for Google-Directions-Android's RoutingListener: told how a Routing request went. */
public interface RoutingListener {
    void onRoutingFailure(RouteException e);

    void onRoutingStart();

    void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
