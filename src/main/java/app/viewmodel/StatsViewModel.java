/*
 * Counts this month's client management entries for a user and derives a pending value, each
 * result published in its own LiveData holder. The count methods start background count queries
 * and return their holder at once. The on... callbacks receive counts that are queried elsewhere.
 * computePending reads totalCount and managementCount, so it produces a value only after both have
 * arrived.
 */
package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class StatsViewModel extends ViewModel {

    public MutableLiveData<Integer> visitCount = new MutableLiveData<>();

    public MutableLiveData<Integer> managementCount = new MutableLiveData<>();

    public MutableLiveData<Integer> totalCount = new MutableLiveData<>();

    public MutableLiveData<Integer> clientCount = new MutableLiveData<>();

    public MutableLiveData<Integer> pendingCount = new MutableLiveData<>();

    public MutableLiveData<Integer> closedCount = new MutableLiveData<>();

    public MutableLiveData<Integer> openCount = new MutableLiveData<>();

    // UserLocationActivity's names for the holders above
    public MutableLiveData<Integer> plannedCount = visitCount;

    /**
     * Same holder object as managementCount, so a value set through either name is seen by both.
     */
    public MutableLiveData<Integer> visitedCount = managementCount;

    public MutableLiveData<Integer> efficiency = new MutableLiveData<>();

    /**
     * The 1st of the current month at midnight.
     */
    public final Date startOfMonth(){
        // Uses the device's default time zone; for example, called on the 17th at 15:42 it yields
        // the 1st of the same month at 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Counts entries of type "cliente" made by this user since the start of the month; a failed
     * count leaves clientCount unchanged.
     */
    public MutableLiveData<Integer> countClients(ParseUser user){
        ParseQuery<ParseObject> clientQuery = ParseQuery.getQuery("Gestion");
        clientQuery.whereEqualTo("Usuario", user);
        clientQuery.whereGreaterThanOrEqualTo("checkIn_Date", startOfMonth());
        clientQuery.whereEqualTo("Tipo", "cliente");
        clientQuery.countInBackground((total, e) -> {
            if (e == null) {
                clientCount.setValue(total);
            }
        });
        return clientCount;
    }

    /**
     * Errors are ignored, which leaves the previous total in place.
     */
    public void onTotalCount(int total, ParseException e){
        if (e == null) {
            this.totalCount.setValue(total);
        }
    }

    /**
     * Needs both totalCount and managementCount to be set; otherwise pendingCount is returned
     * unchanged. For example, a total of 40 and 25 managed give 15, and more managed than total
     * gives a negative value.
     */
    public MutableLiveData<Integer> computePending(){
        Integer total = totalCount.getValue();
        Integer managed = managementCount.getValue();
        if (total != null & managed != null){
            int pending = total - managed;
            pendingCount.setValue(pending);
        }
        return pendingCount;
    }

    /**
     * Same filters as countClients, narrowed to entries whose Gestion is "Cliente cerrado".
     */
    public MutableLiveData<Integer> countClosedClients(ParseUser user){
        ParseQuery<ParseObject> closedQuery = ParseQuery.getQuery("Gestion");
        closedQuery.whereEqualTo("Usuario", user);
        closedQuery.whereGreaterThanOrEqualTo("checkIn_Date", startOfMonth());
        closedQuery.whereEqualTo("Tipo", "cliente");
        closedQuery.whereEqualTo("Gestion", "Cliente cerrado");
        closedQuery.countInBackground((total, e) ->{
            if (e == null){
                closedCount.setValue(total);
            }
        });
        return closedCount;
    }

    public MutableLiveData<Integer> countManagedClients(ParseUser user){
        ParseQuery<ParseObject> managementQuery = ParseQuery.getQuery("Gestion");
        managementQuery.whereEqualTo("Usuario", user);
        managementQuery.whereGreaterThanOrEqualTo("checkIn_Date", startOfMonth());
        managementQuery.whereEqualTo("Tipo", "cliente");
        // Complements countClosedClients by keeping the entries whose Gestion is anything other
        // than "Cliente cerrado".
        managementQuery.whereNotEqualTo("Gestion", "Cliente cerrado");
        managementQuery.setLimit(1000);
        managementQuery.countInBackground((total, e) ->{
            if (e == null){
                Log.i("Estadistv",String.valueOf(total));
                managementCount.setValue(total);
            } else {
                // requireNonNull throws if the error carries no message.
                Log.i("Estadistv",Objects.requireNonNull(e.getMessage()));
            }
        });
        return managementCount;
    }

    /**
     * Publishes a count queried elsewhere; an error is only logged and leaves visitCount as it
     * was.
     */
    public void onVisitCount(int total, ParseException e){
        if (e == null) {
            Log.i("Estadistp",String.valueOf(total));
            visitCount.setValue(total);
        } else {
            Log.i("Estadistp",Objects.requireNonNull(e.getMessage()));
        }
    }

    // The counts as UserLocationActivity asks for them, in the order it chains them
    public void onClientCount(int total, ParseException e) {
        // A client count becomes totalCount, the value that computePending subtracts from.
        onTotalCount(total, e);
    }

    public void onPlannedCount(int total, ParseException e) {
        // The planned count goes to visitCount, which is also exposed as plannedCount.
        onVisitCount(total, e);
    }

    public MutableLiveData<Integer> getAttendedCount(ParseUser user) {
        // Returns clientCount, which is filled once the count query finishes.
        return countClients(user);
    }

    public MutableLiveData<Integer> getVisitedCount(ParseUser user) {
        return countManagedClients(user);
    }

    // Clients less those visited this month
    public MutableLiveData<Integer> getUnproductiveCount() {
        return computePending();
    }

    public MutableLiveData<Integer> getUnsuccessfulCount(ParseUser user) {
        return countClosedClients(user);
    }

}
