/*
 * Mirrors ContextSaveCallback but routes the finished save to onNotaGuardadaLocal. It passes the
 * Context captured at creation and the error unchanged, so the fragment can tell which of the two
 * saves completed.
 */
package app.supervisor.callbacks;

import android.content.Context;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

public final class ContextSaveCallbackAlt implements SaveCallback {
    public ContextSaveCallbackAlt(
            RegistroActividadesFragment fragment,
            Context context
    ) {
        this.fragment = fragment;
        this.context = context;
    }

    public final RegistroActividadesFragment fragment;
    public final Context context;

    @Override
    public final void done(ParseException e) {
        fragment.onNotaGuardadaLocal(context, e);
    }
}
