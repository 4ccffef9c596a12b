/*
 * Shows the image named by the "foto" intent extra, loaded with Glide into a zoomable PhotoView,
 * with the action bar hidden.
 */
package com.zensanix.supervisor;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Objects;

public class ZoomPicActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_zoom_pic);
        PhotoView picView = findViewById(R.id.photo_view);
        Glide.with(this).load(getIntent().getStringExtra("foto")).into(picView);


    }
}
