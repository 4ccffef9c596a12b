package app.supervisor.callbacks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import app.model.UriHolder;
import app.viewmodel.FlagViewModel;
import common.util.Utils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ProgressCallback;
import com.zensanix.supervisor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows picked photos and uploads each to Parse on its first bind; uploadedFiles holds only files
 * whose save finished without error.
 */
public class PhotoAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<UriHolder> items;
    public FlagViewModel viewModel;
    public List<ParseFile> uploadedFiles = new ArrayList<>();
    // The file, last progress and current holder of each item whose upload started, and the
    // number of saves still running.
    public Map<UriHolder, ParseFile> archivos = new HashMap<>();
    public Map<UriHolder, Integer> progreso = new HashMap<>();
    public Map<UriHolder, PhotoViewHolder> vistas = new HashMap<>();
    public int pendientes;

    public PhotoAdapter(Context context, List<UriHolder> items, FlagViewModel viewModel) {
        this.context = context;
        this.items = items;
        this.viewModel = viewModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.custom_image_layout, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        // The flag is cleared when an upload starts and set back to true by onPhotoSaved, once no
        // save is still running.
        UriHolder item = items.get(position);
        viewHolder.item = item;
        vistas.put(item, viewHolder);
        RequestManager requestManager = com.bumptech.glide.Glide.with(context);
        RequestBuilder<Drawable> requestBuilder = requestManager.as(Drawable.class);
        // Sets the model to load (the photo's uri)
        requestBuilder.load(items.get(position).uri);
        requestBuilder.into(viewHolder.photoView);
        // The delete button stays hidden until this item's upload reports 100 percent.
        viewHolder.deleteButton.setVisibility(View.GONE);

        if (progreso.containsKey(item)) {
            // A row bound again shows its upload's progress; each photo is uploaded only once.
            updateProgress(viewHolder, item, progreso.get(item));
        } else try {
            Uri uri = items.get(position).uri;
            InputStream iStream = context.getContentResolver().openInputStream(uri);
            // The whole photo is read into memory before upload, and every file is named fotos.png
            // whatever its real format.
            byte[] inputData = getBytes(iStream);
            ParseFile parseFile = new ParseFile("fotos.png", inputData);
            PhotoSaveCallback saveCallback = new PhotoSaveCallback(this, parseFile);
            archivos.put(item, parseFile);
            progreso.put(item, 0);
            pendientes++;
            viewModel.flag.postValue(false);
            // Progress goes to the holder now showing this item; the save result goes to
            // PhotoSaveCallback, which adds the file to uploadedFiles on success.
            parseFile.saveInBackground(saveCallback, new ProgressCallback() {
                @Override
                public void done(Integer percentDone) {
                    updateProgress(vistas.get(item), item, percentDone);
                }
            });
        } catch (IOException e) {
            // If the uri cannot be opened or read, nothing is uploaded for this item and the user
            // is told.
            e.printStackTrace();
            Utils.showAlert(context, context.getString(R.string.oops), context.getString(R.string.algo_salio_mal));
            viewModel.flag.postValue(pendientes == 0);
        }

        viewHolder.deleteButton.setOnClickListener((v) -> deletePhoto(position, v));
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onPhotoSaved(ParseFile file, ParseException e) {
        // A photo deleted before its save finished is not kept.
        if(e == null && archivos.containsValue(file)) {
            uploadedFiles.add(file);
        } else if (e != null) {
            Utils.showAlert(context, context.getString(R.string.oops), context.getString(R.string.algo_salio_mal));
        }
        if (--pendientes == 0) {
            viewModel.flag.postValue(true);
        }
    }

    /**
     * Reads in 1024-byte chunks until end of stream and always closes the stream, ignoring a
     * failure on close; an empty stream gives an empty array.
     */
    private static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {

            }
        }
        return byteBuffer.toByteArray();
    }

    public void updateProgress(PhotoViewHolder viewHolder, UriHolder item, Integer percentDone) {
        progreso.put(item, percentDone);
        // A holder bound to another photo since then is left to that photo's progress.
        if (viewHolder.item != item) {
            return;
        }
        viewHolder.progressView.setVisibility(View.VISIBLE);
        viewHolder.progressView.setProgress(percentDone);
        // Only exactly 100 counts as finished.
        if (percentDone == 100) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void deletePhoto(int position, View view) {
        // Only the deleted photo's file leaves uploadedFiles; the others stay uploaded.
        uploadedFiles.remove(archivos.remove(items.remove(position)));
        notifyItemRangeRemoved(position, 1);
        notifyItemRangeChanged(position, items.size());
        notifyDataSetChanged();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public Button deleteButton;
        public CircleProgress progressView;
        // The item this holder shows now.
        public UriHolder item;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.ivFotofrafias);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            progressView = itemView.findViewById(R.id.circle_progress);
            progressView.setFinishedColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
        }
    }
}
