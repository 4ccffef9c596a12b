/*
 * Tracks whether a visit is open for a client, at lunch, at the bank and at the office, and
 * whether the user is active. Each on...Loaded method is a callback that receives one status
 * record and sets its own holder from a Boolean field of that record. setActive can override
 * active from any thread.
 */
package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.parse.ParseException;
import com.parse.ParseObject;

public class VisitStatusViewModel extends ViewModel {

    public MutableLiveData<Boolean> openVisitByClient = new MutableLiveData<>();

    public MutableLiveData<Boolean> openLunch = new MutableLiveData<>();

    public MutableLiveData<Boolean> openBank = new MutableLiveData<>();

    public MutableLiveData<Boolean> openOffice = new MutableLiveData<>();

    public MutableLiveData<Boolean> active = new MutableLiveData<>();

    public MutableLiveData<String> status = new MutableLiveData<>();

    public void onClientVisitLoaded(ParseObject visitStatus, ParseException parseException){
        // An error leaves openVisitByClient unchanged, while onLunchLoaded reports false in that
        // case.
        if (parseException == null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openVisitByClient.setValue(flagStatus);
        }
    }

    public void onLunchLoaded(ParseObject visitStatus, ParseException parseException){
        if (parseException == null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openLunch.setValue(flagStatus);
        } else {
            openLunch.setValue(false);
        }
    }

    public void onBankLoaded(ParseObject visitStatus, ParseException parseException){
        // Checks the record rather than the error, so a missing record reports false whether or
        // not an error came with it.
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openBank.setValue(flagStatus);
        } else {
            openBank.setValue(false);
        }
    }

    /**
     * Same rule as onBankLoaded: a null result reports false.
     */
    public void onOfficeLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            Boolean flagStatus = visitStatus.getBoolean("visitaAbierta");
            openOffice.setValue(flagStatus);
        } else {
            openOffice.setValue(false);
        }
    }

    public void onActiveLoaded(ParseObject visitStatus, ParseException parseException){
        if (visitStatus != null) {
            // Reads "activo" rather than "visitaAbierta"; a missing record counts as inactive.
            Boolean flagStatus = visitStatus.getBoolean("activo");
            active.setValue(flagStatus);
            Log.i("estadoq",flagStatus +"q");
        } else {
            Log.i("estadoq","inactivo");
            active.setValue(false);
        }
    }

    /**
     * Posts the value to the main thread, so it may be called from any thread.
     */
    public void setActive(Boolean active) {
        this.active.postValue(active);
    }

}
