package app.supervisor.callbacks;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.zensanix.supervisor.UserLocationActivity;

import java.util.List;

/**
 * Passes a find result to drawVisitRoute together with the locations list captured at creation.
 */
public final class UserLocationFindCallback implements FindCallback {
    public UserLocationFindCallback(
            UserLocationActivity activity,
            List locations
    ) {
        this.activity = activity;
        this.locations = locations;
    }

    public final UserLocationActivity activity;
    public final List locations;

    /**
     * The casts let null through unchanged. A result or error of any other type throws
     * ClassCastException.
     */
    @Override
    public final void done(Object result, Throwable throwable) {
        deliverFindResult(
                (List) result,
                (ParseException) throwable
        );
    }

    public final void deliverFindResult(List it, ParseException e) {
        activity.drawVisitRoute(locations, it, e);
    }

    public final void done(List result, ParseException e) {
        deliverFindResult(result, e);
    }
}
