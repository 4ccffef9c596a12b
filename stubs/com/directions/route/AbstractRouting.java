// Stand-in for the Google-Directions-Android routing library (a web service); see the class comment.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google-Directions-Android's AbstractRouting (the real one asks the Google Directions
 * web service). execute() works the routes out (see Routing) and tells the listeners on the main
 * thread: onRoutingStart, then onRoutingSuccess with the routes and the index of the shortest, or
 * onRoutingFailure.
 */
public abstract class AbstractRouting {

    public enum TravelMode {
        BIKING, DRIVING, WALKING, TRANSIT
    }

    private final List<RoutingListener> listeners;

    AbstractRouting(List<RoutingListener> listeners) {
        this.listeners = new ArrayList<>(listeners);
    }

    /** The routes for this request. */
    abstract ArrayList<Route> findRoutes() throws RouteException;

    /**
     * The library runs the request off the main thread as an AsyncTask; here route finding runs on
     * the main looper, and onRoutingCancelled is never called.
     */
    public AbstractRouting execute(Void... params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RoutingListener listener : listeners) {
                listener.onRoutingStart();
            }
            try {
                ArrayList<Route> routes = findRoutes();
                int shortest = 0;
                for (int i = 1; i < routes.size(); i++) {
                    if (routes.get(i).getDistanceValue() < routes.get(shortest).getDistanceValue()) {
                        shortest = i;
                    }
                }
                for (RoutingListener listener : listeners) {
                    listener.onRoutingSuccess(routes, shortest);
                }
            } catch (RouteException e) {
                for (RoutingListener listener : listeners) {
                    listener.onRoutingFailure(e);
                }
            }
        });
        return this;
    }
}
