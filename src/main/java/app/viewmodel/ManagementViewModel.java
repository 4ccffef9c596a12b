/*
 * Loads one day's management entries for the current user's zone and turns each into a
 * ManagementRecord with names, times, amount, signature and photos. loadManagements starts a
 * thread that runs queryManagements. Its callback onManagementsFound then fetches each entry's
 * photos one query at a time, blocking while it does so, and publishes the finished list.
 */
package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.ManagementRecord;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import common.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ManagementViewModel extends ViewModel {

    public MutableLiveData<List<ManagementRecord>> managements;

    // Blocks until the photos of the given visit have been loaded.
    public final List<ParseObject> fetchPhotos(ParseObject visit){

        ArrayList<ParseObject> photos = new ArrayList<>();

        ParseQuery<ParseObject> retrievePhotos = ParseQuery.getQuery("Fotografias");

        retrievePhotos.whereEqualTo("visita", visit);

        // A failed photo query is only logged, and the method returns an empty list.
        try {
            photos.addAll(Utils.wait(retrievePhotos.findInBackground()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i("fotos", String.valueOf(photos.size()));
        return photos;
    }

    public MutableLiveData<List<ManagementRecord>> loadManagements(String date){
        // The callback writes to the field, so a later call sends the results of an earlier one to
        // its own holder.
        managements = new MutableLiveData<>();
        Thread thread = new Thread(() -> queryManagements(date));
        thread.start();
        return managements;
    }

    public void queryManagements(String date){
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> visitsQuery = ParseQuery.getQuery("Gestion");

        visitsQuery.whereEqualTo("checkIn_Fecha", date);
        visitsQuery.whereExists("Usuario");
        visitsQuery.whereExists("ClientePointer");
        visitsQuery.whereEqualTo("Zona",user.getString("Ciudad") );
        visitsQuery.include("Usuario");
        visitsQuery.include("ClientePointer");
        // At most 1000 entries are returned; any beyond that are not loaded.
        visitsQuery.setLimit(1000);

        visitsQuery.findInBackground(this::onManagementsFound);

    }

    public void onManagementsFound(List visits, ParseException exception){

        // On error nothing is published, and the holder keeps no value.
        if (exception == null){
            Log.i("query", visits.toString());
            ArrayList<ManagementRecord> managements = new ArrayList<>();
            for (ParseObject visit : (List<ParseObject>)visits){
                ManagementRecord record = new ManagementRecord();
                Log.i("query", Objects.requireNonNull(visit.getString("checkIn_Fecha")));
                // Runs one blocking photo query per entry, so n entries cost n extra round trips
                // inside this callback.
                record.setPhotos(fetchPhotos(visit));
                // requireNonNull throws if an entry lacks its included user or client, which ends
                // the whole loop.
                record.userName = Objects.requireNonNull(visit.getParseUser("Usuario")).getString("nombre");
                record.clientName = Objects.requireNonNull(visit.getParseObject("ClientePointer")).getString("Nombre");
                record.checkInDate = visit.getString("checkIn_Fecha");
                record.signature = visit.getParseFile("Firma");
                record.checkInTime = visit.getString("hora_checkIn");
                record.checkOutTime = visit.getString("hora_checkOut");
                record.management = visit.getString("Gestion");
                record.amount = visit.getString("Monto_Desc");
                record.detail = visit.getString("Detalle");
                record.orderNumber = visit.getString("NumOrden");
                managements.add(record);
            }
            // setValue is the main-thread setter of LiveData, so this line expects the find
            // callback to be delivered on the main thread.
            this.managements.setValue(managements);
        }
    }

}
