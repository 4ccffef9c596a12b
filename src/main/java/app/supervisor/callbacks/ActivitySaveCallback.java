/*
 * Keeps the client object, location and label chosen before a Parse save, so the fragment can use
 * them once the save reports back. done makes one call to onVisitaPinGuardada and nothing else.
 */
package app.supervisor.callbacks;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

/**
 * When the save finishes, this calls onVisitaPinGuardada with the client object, its location and
 * label, and the error as received.
 */
public final class ActivitySaveCallback implements SaveCallback {
    public ActivitySaveCallback(
            RegistroActividadesFragment fragment,
            ParseObject client,
            ParseGeoPoint location,
            String label
    ) {
        this.fragment      = fragment;
        this.client        = client;
        this.location      = location;
        this.label         = label;
    }

    public final RegistroActividadesFragment fragment;
    public final ParseObject client;
    public final ParseGeoPoint location;
    public final String label;

    @Override
    public final void done(ParseException e) {
        // The error is passed on whatever it is, so onVisitaPinGuardada must tell success from
        // failure itself; this class never inspects it.
        fragment.onVisitaPinGuardada(
                client,
                location,
                label,
                e
        );
    }
}
