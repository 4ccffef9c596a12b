/*
 * Links a Parse nearby query to RegistroActividadesFragment. The map, context and search point are
 * fixed when the query is issued. Whichever done overload runs, deliverNearby passes them with the
 * found list and the error to onClientesCercanos.
 */
package app.supervisor.callbacks;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.zensanix.supervisor.RegistroActividadesFragment;

import java.util.List;

/**
 * Forwards nearby find results to onClientesCercanos along with the map, context and
 * ParseGeoPoint captured when the query was made.
 */
public final class NearbyFindCallback implements FindCallback {
    public NearbyFindCallback(
            RegistroActividadesFragment fragment,
            GoogleMap map,
            Context context,
            ParseGeoPoint location
    ) {
        this.fragment  = fragment;
        this.map       = map;
        this.context   = context;
        this.location  = location;
    }

    public final RegistroActividadesFragment fragment;
    public final GoogleMap map;
    public final Context context;
    public final ParseGeoPoint location;

    @Override
    public final void done(Object result, Throwable throwable) {
        // Raw cast: a null result or error passes through, while any other type would throw
        // ClassCastException before the fragment is reached.
        deliverNearby(
                (List) result,
                (ParseException) throwable
        );
    }

    public final void done(List result, ParseException e) {
        deliverNearby(result, e);
    }

    /**
     * This is the one forwarding point shared by both overloads, so a change to what
     * onClientesCercanos receives needs an edit only here.
     */
    public final void deliverNearby(List result, ParseException e) {
        fragment.onClientesCercanos(
                map,
                context,
                location,
                result,
                e
        );
    }

}
