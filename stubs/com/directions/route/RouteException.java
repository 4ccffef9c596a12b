/*
 * Carries only a message; Routing throws it when a waypoint is null.
 */
package com.directions.route;

/** Stand-in for Google-Directions-Android's RouteException: why a route could not be had. */
public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
