/*
 * Loads the clients of the current user's zone from the local datastore and publishes them as
 * client and user pairs. loadClients builds the query and returns a fresh holder. onClientsFound
 * is called back with the results and fills that holder.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.ClientAssignment;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ClientListViewModel extends ViewModel {

    public MutableLiveData<List<ClientAssignment>> clients;

    public MutableLiveData<List<ClientAssignment>> loadClients(ParseUser assignedUser){
        // Each call replaces clients, so the callback writes to whichever holder the latest call
        // created.
        clients = new MutableLiveData<>();
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> getLocalClients = new ParseQuery<>("Clientes");
        getLocalClients.whereExists("Usuario");
        getLocalClients.include("Usuario");
        // A null assignedUser keeps every client that has any user; otherwise only that user's
        // clients are kept.
        if (assignedUser != null) {
            getLocalClients.whereEqualTo("Usuario", assignedUser);
        }
        String city = user.getString("Ciudad");
        getLocalClients.whereEqualTo("Zona", city);
        getLocalClients.setLimit(2000);
        // Reads only what is pinned on the device, not the server, and returns at most 2000 rows.
        getLocalClients.fromLocalDatastore();
        getLocalClients.findInBackground(this::onClientsFound);
        return clients;
    }

    public void onClientsFound(List list, ParseException parseException){
        ArrayList<ClientAssignment> assignments = new ArrayList<>();

        // A failed query hands over a null list; it then counts as no clients.
        if (parseException != null) list = new ArrayList<>();
        for(ParseObject client: (List<ParseObject>) list){
            ClientAssignment assignment = new ClientAssignment();
            assignment.client = client;
            assignment.user = client.getParseUser("Usuario");
            assignments.add(assignment);
        }
        clients.setValue(assignments);
    }

}
