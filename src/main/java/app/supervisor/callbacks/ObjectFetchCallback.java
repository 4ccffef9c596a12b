package app.supervisor.callbacks;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zensanix.supervisor.RegistroActividadesFragment;

/**
 * Passes the fetched object and error to verificarVisitaExistente along with the parent object
 * captured at creation.
 */
public final class ObjectFetchCallback implements GetCallback {
    public ObjectFetchCallback(
            RegistroActividadesFragment fragment,
            ParseObject parentObject
    ) {
        this.fragment = fragment;
        this.parentObject = parentObject;
    }

    public final RegistroActividadesFragment fragment;
    public final ParseObject parentObject;

    /**
     * The casts pass null through, while other types throw ClassCastException.
     */
    @Override
    public final void done(Object result, Throwable throwable) {
        deliverObject(
                (ParseObject) result,
                (ParseException) throwable
        );
    }

    public final void done(ParseObject result, ParseException e) {
        deliverObject(result, e);
    }

    public final void deliverObject(ParseObject it, ParseException e) {
        fragment.verificarVisitaExistente(parentObject, it, e);
    }
}
