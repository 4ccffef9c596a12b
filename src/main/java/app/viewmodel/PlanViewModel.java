package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.ClientAssignment;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlanViewModel extends ViewModel {

    public MutableLiveData<List<ClientAssignment>> plannedClients;

    // The error of a failed plan or route query, for the fragment to show
    public MutableLiveData<ParseException> error;

    /**
     * Creates plannedClients and finds the clients visited today in the current user's zone;
     * PlanCallback hands them to collectClients, which leaves them out of today's routes.
     */
    public void init(){
        plannedClients = new MutableLiveData<>();
        error = new MutableLiveData<>();
        ParseQuery<ParseObject> visitedQuery = new ParseQuery<>("Gestion");
        visitedQuery.whereEqualTo("checkIn_Fecha", Utils.currentDate());
        visitedQuery.whereEqualTo("Zona", ParseUser.getCurrentUser().getString("Ciudad"));
        visitedQuery.whereExists("ClientePointer");
        visitedQuery.setLimit(3000);
        visitedQuery.findInBackground(new PlanCallback(this, new ArrayList()));
    }

    public MutableLiveData<List<ClientAssignment>> getPlannedClients(){
        return plannedClients;
    }

    /**
     * Appends each plan's ClientePointer to clients in place, then queries today's routes with
     * those clients excluded. On error, planned is null and only error is set.
     */
    public void collectClients(List clients, List planned, ParseException parseException){
        if (parseException != null) {
            error.setValue(parseException);
            return;
        }
        Log.i("Planificg", String.valueOf(planned.size()));
        for(ParseObject plan : (List<ParseObject>) planned) {
            clients.add(plan.getParseObject("ClientePointer"));
        }
        queryRoutes(clients);
    }

    /**
     * Builds one assignment per plan from its ClientePointer and UsuarioPointer; an error leaves
     * plannedClients untouched and sets error.
     */
    public void onPlannedFound(List planned, ParseException parseException){
        if (parseException == null) {
            Log.i("Planificr", String.valueOf(planned.size()));
            ArrayList<ClientAssignment> assignments = new ArrayList<>();

            for (ParseObject plan : (List<ParseObject>)planned) {
                // Every plan must carry ClientePointer; a missing one throws NullPointerException
                // here.
                Log.i("Planificado", plan.getParseObject("ClientePointer").getObjectId());
                ParseObject client = plan.getParseObject("ClientePointer");
                ParseUser user = plan.getParseUser("UsuarioPointer");
                ClientAssignment assignment = new ClientAssignment();
                assignment.client = client;
                assignment.user = user;
                assignments.add(assignment);
            }
            plannedClients.setValue(assignments);
        } else {
            error.setValue(parseException);
        }
    }

    public final void queryRoutes(List<ParseObject> clients){
        ParseUser user = ParseUser.getCurrentUser();
        // Subquery of users in the current user's Ciudad; a route's UsuarioPointer must match one
        // of them.
        ParseQuery<ParseUser> getLocalUsers = ParseUser.getQuery();
        String city = user.getString("Ciudad");
        getLocalUsers.whereEqualTo("Ciudad", city);

        ParseQuery<ParseObject> planQuery = new ParseQuery<>("Rutero");
        // Returns up to 3000 route rows per call.
        planQuery.setLimit(3000);
        planQuery.include("ClientePointer");
        planQuery.include("UsuarioPointer");
        planQuery.whereMatchesQuery("UsuarioPointer", getLocalUsers);
        // Clients collected so far are left out of today's routes.
        planQuery.whereNotContainedIn("ClientePointer", clients);
        // Only routes whose checkIn_Fecha string equals Utils.currentDate exactly are matched.
        String today = Utils.currentDate();
        planQuery.whereEqualTo("checkIn_Fecha", today);
        planQuery.findInBackground(this::onPlannedFound);
    }
}
