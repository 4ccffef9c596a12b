/*
 * Fills a list with the photo files from the intent and loads the signature image from its URL,
 * hiding either view when its extra is absent. The activity itself is the PhotoAdapter's click
 * listener.
 */
package com.zensanix.supervisor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PhotoAdapter;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo files of a visit (extra "fotos") and its signature (extra "firma", a URL).
 * PhotoAdapter opens a tapped photo in ZoomPicActivity from this activity.
 */
public class FotosFirmaActivity extends AppCompatActivity implements PhotoAdapter.PhotoClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos_firma);
        RecyclerView photosView = findViewById(R.id.rvFotos);
        ImageView signatureView = findViewById(R.id.imFirmaView);

        // VisitAdapter sends "fotos" only when the visit has photos and "firma" only when it is signed.
        List<ParseFile> photos = getIntent().getParcelableArrayListExtra("fotos");
        // A missing extra becomes an empty list, so the adapter never receives null.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photosView.setLayoutManager(new LinearLayoutManager(this));
        photosView.setAdapter(new PhotoAdapter(this, photos, this));
        // An empty list hides the photo list entirely rather than showing an empty area.
        photosView.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);

        String signatureUrl = getIntent().getStringExtra("firma");
        if (signatureUrl != null) {
            // Glide loads the URL asynchronously, tied to this activity's lifecycle.
            Glide.with(this).load(signatureUrl).into(signatureView);
        } else {
            signatureView.setVisibility(View.GONE);
        }
    }
}
