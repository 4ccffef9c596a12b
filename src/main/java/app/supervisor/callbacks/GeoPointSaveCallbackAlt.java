package app.supervisor.callbacks;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

/**
 * This has the same shape as GeoPointSaveCallback but reports to onBancoPinGuardado. Swapping the
 * two sends the point to the other handler.
 */
public final class GeoPointSaveCallbackAlt implements SaveCallback {
    public GeoPointSaveCallbackAlt(
            RegistroActividadesFragment activity,
            ParseGeoPoint geoPoint
    ) {
        this.activity = activity;
        this.geoPoint = geoPoint;
    }

    public final RegistroActividadesFragment activity;
    public final ParseGeoPoint geoPoint;

    @Override
    public final void done(ParseException e) {
        activity.onBancoPinGuardado(geoPoint, e);
    }
}
