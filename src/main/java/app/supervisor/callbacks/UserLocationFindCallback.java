/*
 * Lets UserLocationActivity receive a Parse find result alongside a waypoints list fixed before
 * the query. Both done overloads feed deliverFindResult, which calls drawVisitRoute with the
 * waypoints first and the found visits second.
 */
package app.supervisor.callbacks;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.zensanix.supervisor.UserLocationActivity;

import java.util.List;

/**
 * Passes a find result to drawVisitRoute together with the waypoints list captured at creation.
 */
public final class UserLocationFindCallback implements FindCallback {
    public UserLocationFindCallback(
            UserLocationActivity activity,
            List waypoints
    ) {
        this.activity = activity;
        this.waypoints = waypoints;
    }

    public final UserLocationActivity activity;
    /**
     * Stored by reference, so any change its owner makes to this list before the result arrives is
     * what drawVisitRoute sees.
     */
    public final List waypoints;

    @Override
    public final void done(Object result, Throwable throwable) {
        deliverFindResult(
                (List) result,
                (ParseException) throwable
        );
    }

    public final void deliverFindResult(List visits, ParseException e) {
        activity.drawVisitRoute(waypoints, visits, e);
    }

    public final void done(List result, ParseException e) {
        deliverFindResult(result, e);
    }
}
