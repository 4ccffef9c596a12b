package app.supervisor.callbacks;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zensanix.supervisor.FormularioVisita;

/**
 * Passes a query result to onRuteroQueried along with the ParseObject given at construction.
 */
public final class FormVisitCallback implements GetCallback {
    public final ParseObject parseObject;
    public final FormularioVisita form;

    public FormVisitCallback(FormularioVisita form, ParseObject parseObject) {
        this.form = form;
        this.parseObject = parseObject;
    }

    public final void handleResult(ParseObject object, ParseException e) {
        form.onRuteroQueried(parseObject, object, e);
    }

    @Override
    public final void done(Object object, Throwable throwable) {
        // The casts fail with ClassCastException if anything other than a ParseObject and a
        // ParseException or null arrives.
        handleResult((ParseObject) object, (ParseException) throwable);
    }

    public final void done(ParseObject object, ParseException e) {
        handleResult(object, e);
    }
}
