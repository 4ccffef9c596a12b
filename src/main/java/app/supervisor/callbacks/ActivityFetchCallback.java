/*
 * Bridges a Parse get request back to RegistroActividadesFragment. The constructor fixes the
 * fragment, note field and context, and every field is final, so nothing changes after
 * construction. When the fetch ends, either done overload funnels into deliverObject, which passes
 * everything to onNotaConsultada.
 */
package app.supervisor.callbacks;

import android.content.Context;
import android.widget.EditText;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zensanix.supervisor.RegistroActividadesFragment;

/**
 * Hands a fetched ParseObject, or its error, to onNotaConsultada along with the note field and
 * context captured when the fetch started.
 */
public final class ActivityFetchCallback implements GetCallback {
    public ActivityFetchCallback(
            RegistroActividadesFragment fragment,
            EditText noteField,
            Context context
    ) {
        this.fragment = fragment;
        this.noteField = noteField;
        this.context = context;
    }

    public final RegistroActividadesFragment fragment;
    public final EditText noteField;
    public final Context context;

    @Override
    public final void done(Object result, Throwable throwable) {
        // The raw interface method arrives untyped. Null values pass through the casts unchanged,
        // while a non-null value of another type would throw ClassCastException here, before the
        // fragment is reached.
        deliverObject(
                (ParseObject) result,
                (ParseException) throwable
        );
    }

    public final void done(ParseObject result, ParseException e) {
        deliverObject(result, e);
    }

    public final void deliverObject(ParseObject result, ParseException e) {
        fragment.onNotaConsultada(
                noteField,
                context,
                result,
                e
        );
    }

}
