package app.viewmodel;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Passes a raw find result to PlanViewModel.collectClients, carrying along the client list to be
 * extended.
 */
public final class PlanCallback implements FindCallback<ParseObject> {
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
    public final void done(List<ParseObject> object, ParseException th) {
        this.handleResult((List) object, (ParseException) th);
    }
}
