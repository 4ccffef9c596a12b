package app.viewmodel;

import android.util.Log;

import b.p.q;
import b.p.y;

import com.parse.ParseException;
import com.parse.ParseObject;

public class VisitStatusViewModel extends y {

    public q<Boolean> openVisitByClient = new q<>();

    public q<Boolean> openVisitByUser = new q<>();

    public q<Boolean> openVisitByPlan = new q<>();

    public q<Boolean> openVisitByRoute = new q<>();

    public q<Boolean> active = new q<>();

    public q<String> status = new q<>();

    /**
     * On error openVisitByClient is left untouched, unlike the other handlers, which report false.
     */
    public void onClientVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (parseException == null) {
            // getBoolean gives false when visitaAbierta is absent.
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByClient.j(flagStatus);
        }
    }

    /**
     * Any error reports false rather than leaving the value unset.
     */
    public void onUserVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (parseException == null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByUser.j(flagStatus);
        } else {
            openVisitByUser.j(false);
        }
    }

    /**
     * Tests the object, not the error: a null result reports false whatever the error is.
     */
    public void onPlanVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByPlan.j(flagStatus);
        } else {
            openVisitByPlan.j(false);
        }
    }

    /**
     * Same rule as onPlanVisitLoaded: a null result reports false.
     */
    public void onRouteVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByRoute.j(flagStatus);
        } else {
            openVisitByRoute.j(false);
        }
    }

    /**
     * A null result reports inactive; otherwise the stored activo flag is used.
     */
    public void onActiveLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("activo");
            active.j(flagStatus);
            Log.i("estadoq",flagStatus +"q");
        } else {
            Log.i("estadoq","inactivo");
            active.j(false);
        }
    }

    public void setActive(Boolean active) {
        this.active.i(active);
    }

}
