package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.parse.ParseException;
import com.parse.ParseObject;

public class VisitStatusViewModel extends ViewModel {

    public MutableLiveData<Boolean> openVisitByClient = new MutableLiveData<>();

    public MutableLiveData<Boolean> openVisitByUser = new MutableLiveData<>();

    public MutableLiveData<Boolean> openVisitByPlan = new MutableLiveData<>();

    public MutableLiveData<Boolean> openVisitByRoute = new MutableLiveData<>();

    public MutableLiveData<Boolean> active = new MutableLiveData<>();

    public MutableLiveData<String> status = new MutableLiveData<>();

    /**
     * On error openVisitByClient is left untouched, unlike the other handlers, which report false.
     */
    public void onClientVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (parseException == null) {
            // getBoolean gives false when visitaAbierta is absent.
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByClient.setValue(flagStatus);
        }
    }

    /**
     * Any error reports false rather than leaving the value unset.
     */
    public void onUserVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (parseException == null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByUser.setValue(flagStatus);
        } else {
            openVisitByUser.setValue(false);
        }
    }

    /**
     * Tests the object, not the error: a null result reports false whatever the error is.
     */
    public void onPlanVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByPlan.setValue(flagStatus);
        } else {
            openVisitByPlan.setValue(false);
        }
    }

    /**
     * Same rule as onPlanVisitLoaded: a null result reports false.
     */
    public void onRouteVisitLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByRoute.setValue(flagStatus);
        } else {
            openVisitByRoute.setValue(false);
        }
    }

    /**
     * A null result reports inactive; otherwise the stored activo flag is used.
     */
    public void onActiveLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("activo");
            active.setValue(flagStatus);
            Log.i("estadoq",flagStatus +"q");
        } else {
            Log.i("estadoq","inactivo");
            active.setValue(false);
        }
    }

    public void setActive(Boolean active) {
        this.active.postValue(active);
    }

}
