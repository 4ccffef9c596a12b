/*
 * Pairs a ParseObject held locally with the object a Parse get returns. verificarVisitaExistente
 * receives both together with the error, and both done overloads route through deliverObject.
 */
package app.supervisor.callbacks;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zensanix.supervisor.RegistroActividadesFragment;

/**
 * Passes the fetched object and error to verificarVisitaExistente along with the local object
 * captured at creation.
 */
public final class ObjectFetchCallback implements GetCallback {
    public ObjectFetchCallback(
            RegistroActividadesFragment fragment,
            ParseObject localObject
    ) {
        this.fragment = fragment;
        this.localObject = localObject;
    }

    public final RegistroActividadesFragment fragment;
    /**
     * Captured at creation and never replaced; it is passed first, ahead of the fetched result.
     */
    public final ParseObject localObject;

    @Override
    public final void done(Object result, Throwable throwable) {
        // Null passes through the casts, while a mismatched type would throw ClassCastException.
        deliverObject(
                (ParseObject) result,
                (ParseException) throwable
        );
    }

    public final void done(ParseObject result, ParseException e) {
        deliverObject(result, e);
    }

    public final void deliverObject(ParseObject result, ParseException e) {
        fragment.verificarVisitaExistente(localObject, result, e);
    }
}
