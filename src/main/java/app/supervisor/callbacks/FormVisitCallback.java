/*
 * Sends the result of a Parse get query to the form's onRuteroQueried, together with the check-in
 * object stored at construction, so the handler can relate the fetched object to that check-in.
 */
package app.supervisor.callbacks;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zensanix.supervisor.FormularioVisita;

public final class FormVisitCallback implements GetCallback {
    public final ParseObject checkIn;
    public final FormularioVisita form;

    public FormVisitCallback(FormularioVisita form, ParseObject checkIn) {
        this.form = form;
        this.checkIn = checkIn;
    }

    public final void handleResult(ParseObject object, ParseException e) {
        form.onRuteroQueried(checkIn, object, e);
    }

    @Override
    public final void done(Object object, Throwable throwable) {
        // Casting lets the raw interface call reach the same handler as the typed overload. A null
        // result or null error passes through unchanged.
        handleResult((ParseObject) object, (ParseException) throwable);
    }

    public final void done(ParseObject object, ParseException e) {
        handleResult(object, e);
    }
}
