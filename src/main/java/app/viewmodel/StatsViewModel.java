package app.viewmodel;

import android.util.Log;

import b.p.q;
import b.p.y;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class StatsViewModel extends y {

    public q<Integer> visitCount = new q<>();

    public q<Integer> managementCount = new q<>();

    public q<Integer> totalCount = new q<>();

    public q<Integer> clientCount = new q<>();

    public q<Integer> pendingCount = new q<>();

    public q<Integer> closedCount = new q<>();

    public q<Integer> openCount = new q<>();

    // UserLocationActivity's names for the holders above
    public q<Integer> plannedCount = visitCount;

    public q<Integer> visitedCount = managementCount;

    public q<Integer> efficiency = new q<>();

    /**
     * The 1st of the current month at midnight.
     */
    public final Date startOfMonth(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Counts this month's Gestion rows of type cliente for the user; on error clientCount is left
     * untouched.
     */
    public q<Integer> countClients(ParseUser user){
        ParseQuery<ParseObject> clientQuery = ParseQuery.getQuery("Gestion");
        clientQuery.whereEqualTo("Usuario", user);
        clientQuery.whereGreaterThanOrEqualTo("checkIn_Date", startOfMonth());
        clientQuery.whereEqualTo("Tipo", "cliente");
        clientQuery.countInBackground((byVisit, e) -> {
            if (e == null) {
                clientCount.j(byVisit);
            }
        });
        return clientCount;
    }

    /**
     * Result handler for the total count; an error leaves totalCount untouched.
     */
    public void onTotalCount(int total, ParseException e){
        if (e == null) {
            this.totalCount.j(total);
        }
    }

    /**
     * Both values must be present, otherwise pendingCount is not updated. For example, total 12
     * and managed 9 give 3. The result goes negative when managed exceeds total.
     */
    public q<Integer> computePending(){
        Integer total = totalCount.d();
        Integer managed = managementCount.d();
        if (total != null & managed != null){
            int pending = total - managed;
            pendingCount.j(pending);
        }
        return pendingCount;
    }

    /**
     * Same filters as countClients, narrowed to rows whose Gestion is Cliente cerrado.
     */
    public q<Integer> countClosedClients(ParseUser user){
        ParseQuery<ParseObject> closedQuery = ParseQuery.getQuery("Gestion");
        closedQuery.whereEqualTo("Usuario", user);
        closedQuery.whereGreaterThanOrEqualTo("checkIn_Date", startOfMonth());
        closedQuery.whereEqualTo("Tipo", "cliente");
        closedQuery.whereEqualTo("Gestion", "Cliente cerrado");
        closedQuery.countInBackground((total, e) ->{
            if (e == null){
                closedCount.j(total);
            }
        });
        return closedCount;
    }

    public q<Integer> countManagedClients(ParseUser user){
        ParseQuery<ParseObject> managementQuery = ParseQuery.getQuery("Gestion");
        managementQuery.whereEqualTo("Usuario", user);
        managementQuery.whereGreaterThanOrEqualTo("checkIn_Date", startOfMonth());
        managementQuery.whereEqualTo("Tipo", "cliente");
        // Counts rows not marked Cliente cerrado, the complement of countClosedClients within the
        // same month and type.
        managementQuery.whereNotEqualTo("Gestion", "Cliente cerrado");
        managementQuery.setLimit(1000);
        managementQuery.countInBackground((total, e) ->{
            if (e == null){
                Log.i("Estadistv",String.valueOf(total));
                managementCount.j(total);
            } else {
                // requireNonNull throws NullPointerException here if the error carries no message.
                Log.i("Estadistv",Objects.requireNonNull(e.getMessage()));
            }
        });
        return managementCount;
    }

    /**
     * Result handler for the visit count; an error is logged and visitCount is left untouched.
     */
    public void onVisitCount(int total, ParseException e){
        if (e == null) {
            Log.i("Estadistp",String.valueOf(total));
            visitCount.j(total);
        } else {
            Log.i("Estadistp",Objects.requireNonNull(e.getMessage()));
        }
    }

    // The counts as UserLocationActivity asks for them, in the order it chains them
    public void onClientCount(int total, ParseException e) {
        onTotalCount(total, e);
    }

    public void onPlannedCount(int total, ParseException e) {
        onVisitCount(total, e);
    }

    public q<Integer> getAttendedCount(ParseUser user) {
        return countClients(user);
    }

    public q<Integer> getVisitedCount(ParseUser user) {
        return countManagedClients(user);
    }

    // Clients less those visited this month
    public q<Integer> getUnproductiveCount() {
        return computePending();
    }

    public q<Integer> getUnsuccessfulCount(ParseUser user) {
        return countClosedClients(user);
    }

}
