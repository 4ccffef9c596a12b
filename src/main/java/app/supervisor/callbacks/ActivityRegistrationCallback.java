/*
 * Passes the error from a Parse save (null on success) to the fragment's onAlmuerzoPinGuardado,
 * together with the geo point stored at construction, so the handler knows which location the save
 * was for.
 */
package app.supervisor.callbacks;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

public final class ActivityRegistrationCallback implements SaveCallback {
    public final ParseGeoPoint location;
    public final RegistroActividadesFragment fragment;

    public ActivityRegistrationCallback(RegistroActividadesFragment fragment, ParseGeoPoint location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    public final void done(ParseException e) {
        fragment.onAlmuerzoPinGuardado(location, e);
    }
}
