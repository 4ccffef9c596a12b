/*
 * Sends the result of a Parse get query to the form's onNotaLoaded, along with the EditText stored
 * at construction, so one form method can fill whichever field asked. Both done overloads end in
 * handleResult.
 */
package app.supervisor.callbacks;

import android.widget.EditText;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zensanix.supervisor.FormularioVisita;

public final class FormFieldCallback implements GetCallback {
    public final FormularioVisita form;
    public final EditText field;

    public FormFieldCallback(FormularioVisita form, EditText field) {
        this.form = form;
        this.field = field;
    }

    public final void handleResult(ParseObject object, ParseException e) {
        form.onNotaLoaded(field, object, e);
    }
    @Override
    public final void done(Object object, Throwable throwable) {
        // The raw interface call casts both arguments so that it reaches the same handler as the
        // typed overload. A null object or null error passes through unchanged.
        handleResult((ParseObject) object, (ParseException) throwable);
    }

    public final void done(ParseObject object, ParseException e) {
        handleResult(object, e);
    }
}
