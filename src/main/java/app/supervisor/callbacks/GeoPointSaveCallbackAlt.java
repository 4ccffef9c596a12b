/*
 * Same shape as GeoPointSaveCallback, but the finished save goes to onBancoPinGuardado. The
 * ParseGeoPoint is fixed at construction and the error is passed through unchanged.
 */
package app.supervisor.callbacks;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

public final class GeoPointSaveCallbackAlt implements SaveCallback {
    public GeoPointSaveCallbackAlt(
            RegistroActividadesFragment fragment,
            ParseGeoPoint geoPoint
    ) {
        this.fragment = fragment;
        this.geoPoint = geoPoint;
    }

    public final RegistroActividadesFragment fragment;
    public final ParseGeoPoint geoPoint;

    @Override
    public final void done(ParseException e) {
        fragment.onBancoPinGuardado(geoPoint, e);
    }
}
