/*
 * Adapts a Parse find callback to PlanViewModel. Whichever done overload fires, the results and
 * the error go to collectClients together with the client list given at construction.
 */
package app.viewmodel;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public final class PlanCallback implements FindCallback {
    public final List clients;
    public final PlanViewModel planner;

    public PlanCallback(PlanViewModel planner, List clients) {
        this.planner = planner;
        this.clients = clients;
    }

    public final void handleResult(List list, ParseException parseException) {
        this.planner.collectClients(this.clients, list, parseException);
    }

    @Override
    public final void done(Object object, Throwable throwable) {
        // Casts the raw arguments; a result that is not a List, or an error that is not a
        // ParseException, throws ClassCastException.
        this.handleResult((List) object, (ParseException) throwable);
    }

    public final void done(List list, ParseException e) {
        this.handleResult(list, e);
    }
}
