package app.viewmodel;

import b.p.q;
import b.p.y;

import app.model.VisitRecord;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps each loaded visit in a VisitRecord for display as a list.
 */
public class VisitListViewModel extends y {

    public q<List<VisitRecord>> visits;


    public VisitListViewModel(){
        new q<>();
        this.visits = new q<>();
        new q<>();
    }

    /**
     * Builds records only on success; an error leaves visits untouched.
     */
    public void onVisitsLoaded(List visits, ParseException parseException){
        if (parseException == null){
            ArrayList<VisitRecord> records = new ArrayList<>();
            for (ParseObject visit : (List<ParseObject>) visits){
                VisitRecord record = new VisitRecord();
                record.visit = visit;
                records.add(record);
            }
            this.visits.j(records);
        }
    }

}
