/*
 * Remembers which ParseFile was being saved and reports it, with the save's error or null, to the
 * adapter's onPhotoSaved, which then counts down the pending uploads.
 */
package app.supervisor.callbacks;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

public final class PhotoSaveCallback implements SaveCallback {
    public final ParseFile file;
    public final PhotoAdapter adapter;

    public PhotoSaveCallback(PhotoAdapter adapter, ParseFile file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void done(ParseException e) {
        adapter.onPhotoSaved(file, e);
    }
}
