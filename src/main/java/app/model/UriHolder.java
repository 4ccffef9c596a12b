/*
 * Wraps one Uri in an object whose field can be reassigned.
 */
package app.model;

import android.net.Uri;

public class UriHolder {

    public Uri uri;

    public UriHolder(Uri uri){
        this.uri = uri;
    }
}
