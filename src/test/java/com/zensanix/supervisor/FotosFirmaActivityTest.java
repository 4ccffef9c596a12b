/*
 * Creates a Fotografias row with an uploaded image on the backend and reads it back to get its
 * ParseFile. It then starts FotosFirmaActivity with that one-file list under "fotos" and the URL
 * of a second upload under "firma". It waits until the list has bound its single row and both the
 * row image and the signature view hold a drawable. Finally it taps the row and checks that the
 * next started activity is ZoomPicActivity, carrying the photo's URL as "foto".
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A visit's photo files and signature; a photo tap opens it zoomable. */
@RunWith(RobolectricTestRunner.class)
public class FotosFirmaActivityTest {
    @Test
    public void showsPhotosAndSignatureAndOpensTappedPhoto() throws Exception {
        Backend.signInAdmin(Backend.unique("Zona "));
        String id = Backend.create("Fotografias", new JSONObject().put("foto", Backend.uploadPng("foto")));
        // The row is read back from the backend rather than built locally, so the ParseFile
        // carries the URL that the zoom intent is compared with at the end.
        ParseObject row = ParseQuery.getQuery("Fotografias").get(id);
        ArrayList<ParseFile> photos = new ArrayList<>();
        photos.add(row.getParseFile("foto"));
        String signature = Backend.uploadPng("firma").getString("url");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FotosFirmaActivity.class)
                .putExtra("firma", signature).putParcelableArrayListExtra("fotos", photos);

        FotosFirmaActivity activity = Robolectric.buildActivity(FotosFirmaActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rvFotos);
        ImageView firma = activity.findViewById(R.id.imFirmaView);
        Backend.waitFor("images", () -> list.getChildCount() == 1 && firma.getDrawable() != null
                && ((ImageView) list.getChildAt(0).findViewById(R.id.ivFotofrafias)).getDrawable() != null);
        list.getChildAt(0).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomPicActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(photos.get(0).getUrl(), zoom.getStringExtra("foto"));
    }
}
