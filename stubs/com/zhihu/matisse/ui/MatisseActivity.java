// Stand-in for Matisse's picker screen (com.zhihu.matisse.ui.MatisseActivity): lists the device's
// images from MediaStore with check marks, applies the filters and the maximum, can take a photo
// through the capture strategy, and returns the picked uris and paths.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The library shows albums, a grid of thumbnails and a preview screen. This activity lists every
 * image of the allowed types in one plain list, and tapping a row only toggles its check mark.
 */
public class MatisseActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final int REQUEST_CODE_CAPTURE = 24;

    private SelectionSpec spec;
    private final List<Item> items = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    /** Picked positions, in the order they were picked. */
    private final List<Integer> picked = new ArrayList<>();
    private BaseAdapter adapter;
    private Button confirmButton;
    private Uri captureUri;
    private String capturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = SelectionSpec.getInstance();
        setRequestedOrientation(spec.orientation);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The library throws when capture is on without a capture strategy; here the camera button
        // is just left out.
        if (spec.capture && spec.captureStrategy != null) {
            Button captureButton = new Button(this);
            captureButton.setText("Tomar foto");
            captureButton.setOnClickListener(v -> capture());
            root.addView(captureButton);
        }
        ListView listView = new ListView(this);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        confirmButton = new Button(this);
        confirmButton.setOnClickListener(v -> confirm());
        root.addView(confirmButton);
        setContentView(root);

        loadItems();
        updateConfirm();
    }

    /** The images of the spec's types, newest first. */
    private void loadItems() {
        List<String> types = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        for (MimeType type : spec.mimeTypeSet) {
            selection.append(selection.length() == 0 ? "" : ",").append('?');
            types.add(type.toString());
        }
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA};
        // The library loads the media in the background through a loader and can list videos too.
        // This queries MediaStore images only, on the main thread, when the activity is created.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.MIME_TYPE + " IN (" + selection + ")", types.toArray(new String[0]),
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(Item.valueOf(cursor));
                paths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void toggle(int position) {
        if (picked.contains(position)) {
            picked.remove(Integer.valueOf(position));
        } else {
            if (picked.size() >= spec.maxSelectable) {
                Toast.makeText(this, "Puedes seleccionar hasta " + spec.maxSelectable + " elementos",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            for (Filter filter : spec.filters) {
                IncapableCause cause = filter.filter(this, items.get(position));
                if (cause != null) {
                    showCause(cause);
                    return;
                }
            }
            picked.add(position);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
        if (spec.onSelectedListener != null) {
            spec.onSelectedListener.onSelected(pickedUris(), pickedPaths());
        }
    }

    private void showCause(IncapableCause cause) {
        if (cause.form == IncapableCause.DIALOG) {
            new AlertDialog.Builder(this).setMessage(cause.message).setPositiveButton(android.R.string.ok, null).show();
        } else if (cause.form == IncapableCause.TOAST) {
            Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
        }
    }

    private ArrayList<Uri> pickedUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int position : picked) {
            uris.add(items.get(position).getContentUri());
        }
        return uris;
    }

    private ArrayList<String> pickedPaths() {
        ArrayList<String> result = new ArrayList<>();
        for (int position : picked) {
            result.add(paths.get(position));
        }
        return result;
    }

    private void updateConfirm() {
        confirmButton.setText(picked.isEmpty() ? "Aceptar" : "Aceptar (" + picked.size() + ")");
        confirmButton.setEnabled(!picked.isEmpty());
    }

    private void confirm() {
        finishWithResult(pickedUris(), pickedPaths());
    }

    private void finishWithResult(ArrayList<Uri> uris, ArrayList<String> resultPaths) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        data.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, resultPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Asks a camera app for a photo written to a file shared through the strategy's FileProvider. */
    private void capture() {
        File dir = spec.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (spec.captureStrategy.directory != null) {
            dir = new File(dir, spec.captureStrategy.directory);
        }
        dir.mkdirs();
        File file = new File(dir, "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            captureUri = FileProvider.getUriForFile(this, spec.captureStrategy.authority, file);
            capturePath = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            Toast.makeText(this, "No se pudo abrir la cámara", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK && captureUri != null) {
            // the photo just taken is the selection
            finishWithResult(new ArrayList<>(Collections.singletonList(captureUri)),
                    new ArrayList<>(Collections.singletonList(capturePath)));
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(MatisseActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                int side = (int) (64 * getResources().getDisplayMetrics().density);
                row.addView(new ImageView(MatisseActivity.this), new LinearLayout.LayoutParams(side, side));
                CheckBox check = new CheckBox(MatisseActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check);
            }
            Item item = items.get(position);
            ImageView thumbnail = (ImageView) row.getChildAt(0);
            CheckBox check = (CheckBox) row.getChildAt(1);
            if (spec.imageEngine != null) {
                int size = spec.gridExpectedSize > 0 ? (int) (spec.gridExpectedSize * spec.thumbnailScale)
                        : thumbnail.getLayoutParams().width;
                spec.imageEngine.loadThumbnail(MatisseActivity.this, size, null, thumbnail, item.getContentUri());
            }
            String path = paths.get(position);
            String name = path != null ? new File(path).getName() : item.getContentUri().getLastPathSegment();
            int order = picked.indexOf(position);
            check.setChecked(order >= 0);
            check.setText(spec.countable && order >= 0 ? (order + 1) + ". " + name : name);
            return row;
        }
    }
}
