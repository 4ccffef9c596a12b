/*
 * Starts ZoomPicActivity with the URL of an uploaded PNG in the "foto" extra and runs it through
 * setup(). It then polls until the zoom view holds a drawable and checks that the action bar is
 * hidden.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tapped photo, loaded into the zoomable view without an action bar. */
@RunWith(RobolectricTestRunner.class)
public class ZoomPicActivityTest {
    @Test
    public void loadsPhotoIntoPhotoViewWithActionBarHidden() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomPicActivity.class)
                .putExtra("foto", Backend.uploadPng("foto").getString("url"));

        ZoomPicActivity activity = Robolectric.buildActivity(ZoomPicActivity.class, intent).setup().get();

        PhotoView photo = activity.findViewById(R.id.photo_view);
        // Glide fills the view after setup() returns, so the drawable is polled for and not read
        // once.
        Backend.waitFor("photo", () -> photo.getDrawable() != null);
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
