/*
 * Holds one management entry copied into plain text fields. setPhotos turns a list of photo
 * records into the files each one stores under its "foto" key.
 */
package app.model;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattened text fields of one management entry, plus its photo files and signature file.
 */
public class ManagementRecord {

    public String checkInDate;
    public String userName;
    public String clientName;
    public String checkInTime;
    public String checkOutTime;
    public String management;
    public String amount;
    public String detail;
    public String orderNumber;
    public List<ParseFile> photos;
    public ParseFile signature;

    /**
     * Builds a fresh list on each call, so earlier photos are dropped; the files keep the input
     * order.
     */
    public void setPhotos(List<ParseObject> photos) {
        this.photos = new ArrayList<>();
        for (ParseObject photo : photos) {
            this.photos.add(photo.getParseFile("foto"));
        }
    }
}
