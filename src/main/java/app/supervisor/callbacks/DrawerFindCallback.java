/*
 * Adapts a Parse find callback for DrawerActivity. Both done overloads reach deliverFindResult, so
 * onFindResult gets the same arguments whichever one the library invokes.
 */
package app.supervisor.callbacks;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.zensanix.supervisor.DrawerActivity;

import java.util.List;

/**
 * Forwards a find result to onFindResult along with the activo value fixed at creation.
 */
public final class DrawerFindCallback implements FindCallback {
    public DrawerFindCallback(
            DrawerActivity activity,
            boolean activo
    ) {
        this.activity = activity;
        this.activo = activo;
    }

    public final DrawerActivity activity;
    public final boolean activo;

    @Override
    public final void done(Object result, Throwable throwable) {
        // The untyped overload casts without checking the list's element type, and a throwable
        // that is not a ParseException would fail the cast.
        deliverFindResult(
                (List) result,
                (ParseException) throwable
        );
    }

    public final void done(List result, ParseException e) {
        deliverFindResult(result, e);
    }

    public final void deliverFindResult(List result, ParseException e) {
        activity.onFindResult(activo, result, e);
    }

}
