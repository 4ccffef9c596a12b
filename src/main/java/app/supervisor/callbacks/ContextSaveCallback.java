/*
 * Keeps a Context from before a Parse save and, when done fires, hands it and the error to
 * onNotaGuardada. It differs from ContextSaveCallbackAlt only in the fragment method it calls.
 */
package app.supervisor.callbacks;

import android.content.Context;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegistroActividadesFragment;

public final class ContextSaveCallback implements SaveCallback {
    public ContextSaveCallback(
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
        fragment.onNotaGuardada(context, e);
    }
}
