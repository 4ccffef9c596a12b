package app.supervisor.callbacks;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

/**
 * Reports the save outcome to onOficinaPinGuardada together with the point that was being saved.
 */
public final class GeoPointSaveCallback implements SaveCallback {
    public GeoPointSaveCallback(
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
        activity.onOficinaPinGuardada(geoPoint, e);
    }
}
