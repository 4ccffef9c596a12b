/*
 * Either done overload may be the one the Parse library invokes. Both cast or pass their arguments
 * into handleResult, so loadUserLocation is called with the same map, user, object and error
 * whichever path is taken.
 */
package app.supervisor.callbacks;

import com.google.android.gms.maps.GoogleMap;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zensanix.supervisor.UserLocationActivity;

/**
 * Returns the query result to loadUserLocation along with the map and user fixed at
 * construction.
 */
public final class LocationQueryCallback implements GetCallback {

    public final UserLocationActivity activity;
    public final GoogleMap map;
    public final ParseUser user;

    public LocationQueryCallback(final UserLocationActivity activity, GoogleMap map, ParseUser user) {
        this.activity = activity;
        this.map = map;
        this.user = user;
    }

    public final void handleResult(ParseObject object, ParseException e) {
        activity.loadUserLocation(map, user, object, e);
    }

    @Override
    public final void done(Object object, Throwable throwable) {
        // Null values pass through the casts. A missing object or a success without an error still
        // reaches loadUserLocation, which must handle the null object or null exception itself.
        handleResult((ParseObject) object, (ParseException) throwable);
    }

    public final void done(ParseObject object, ParseException e) {
        handleResult(object, e);
    }
}
