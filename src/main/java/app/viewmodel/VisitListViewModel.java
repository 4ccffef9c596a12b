/*
 * Keeps a list of visit records for observers. onVisitsLoaded wraps each visit it is given in a
 * VisitRecord and publishes the list.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.VisitRecord;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class VisitListViewModel extends ViewModel {

    public MutableLiveData<List<VisitRecord>> visits;


    public VisitListViewModel(){
        new MutableLiveData<>();
        this.visits = new MutableLiveData<>();
        new MutableLiveData<>();
    }

    public void onVisitsLoaded(List visits, ParseException parseException){
        // A failed load leaves visits at its earlier value; a successful one replaces it and keeps
        // the result order.
        if (parseException == null){
            ArrayList<VisitRecord> records = new ArrayList<>();
            for (ParseObject visit : (List<ParseObject>) visits){
                VisitRecord record = new VisitRecord();
                record.visit = visit;
                records.add(record);
            }
            this.visits.setValue(records);
        }
    }

}
