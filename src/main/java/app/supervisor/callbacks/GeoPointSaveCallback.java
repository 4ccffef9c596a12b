/*
 * Keeps the ParseGeoPoint tied to a Parse save and, once the save reports back, gives it with the
 * error to onOficinaPinGuardada. GeoPointSaveCallbackAlt differs only in the target method.
 */
package app.supervisor.callbacks;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

public final class GeoPointSaveCallback implements SaveCallback {
    public GeoPointSaveCallback(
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
        fragment.onOficinaPinGuardada(geoPoint, e);
    }
}
