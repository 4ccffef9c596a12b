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
import java.util.List;

/**
 * Shows picked photos and uploads each one to Parse as it is bound; uploadedFiles holds only files
 * whose save finished without error.
 */
public class PhotoAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<UriHolder> items;
    public FlagViewModel listener;
    public List<ParseFile> uploadedFiles = new ArrayList<>();

    public PhotoAdapter(Context context, List<UriHolder> items, FlagViewModel listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        // The flag is cleared on every bind and set back to true only by updateProgress, when the
        // last position reaches 100 percent.
        listener.flag.i(false);
        RequestManager requestManager = com.bumptech.glide.Glide.with(context);
        RequestBuilder<Drawable> requestBuilder = requestManager.as(Drawable.class);
        // Sets the model to load (the photo's uri)
        requestBuilder.load(items.get(position).uri);
        requestBuilder.into(viewHolder.photoView);
        // The delete button stays hidden until this item's upload reports 100 percent.
        viewHolder.deleteButton.setVisibility(View.GONE);

        try {
            Uri uri = items.get(position).uri;
            InputStream iStream = context.getContentResolver().openInputStream(uri);
            // The whole photo is read into memory before upload, and every file is named fotos.png
            // whatever its real format.
            byte[] inputData = getBytes(iStream);
            ParseFile parseFile = new ParseFile("fotos.png", inputData);
            PhotoSaveCallback saveCallback = new PhotoSaveCallback(this, parseFile);
            // Progress goes to this holder and position; the save result goes to
            // PhotoSaveCallback, which adds the file to uploadedFiles on success.
            c.f.a.b.c.m.s.callbackOnMainThreadAsync(parseFile.saveInBackground(new ProgressCallback() {
                @Override
                public void done(Integer percentDone) {
                    updateProgress(viewHolder, position, percentDone);
                }
            }), saveCallback);
        } catch (IOException e) {
            // If the uri cannot be opened or read, nothing is uploaded for this item.
            e.printStackTrace();
        }

        viewHolder.deleteButton.setOnClickListener((v) -> deletePhoto(position, v));
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onPhotoSaved(ParseFile file, ParseException e) {
        if(e == null) {
            uploadedFiles.add(file);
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

    public void updateProgress(PhotoViewHolder viewHolder, int position, Integer percentDone) {
        viewHolder.progressView.setVisibility(View.VISIBLE);
        viewHolder.progressView.setProgress(percentDone);
        // Only exactly 100 counts as finished.
        if (percentDone == 100) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            // Only the last position sets the flag back to true.
            if(position == items.size() -1) {
                listener.flag.i(true);
            }

        }
    }

    public void deletePhoto(int position, View view) {
        items.remove(position);
        // Deleting any photo empties uploadedFiles as a whole.
        uploadedFiles = new ArrayList<>();
        notifyItemRangeRemoved(position, 1);
        notifyItemRangeChanged(position, items.size());
        notifyDataSetChanged();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public Button deleteButton;
        public CircleProgress progressView;

        public PhotoViewHolder(View iiew) {
            super(iiew);
            photoView = (ImageView) iiew.findViewById(R.id.ivFotofrafias);
            deleteButton = (Button) iiew.findViewById(R.id.btnDelete);
            progressView = (CircleProgress) iiew.findViewById(R.id.circle_progress);
            progressView.setFinishedColor(ContextCompat.getColor(iiew.getContext(), R.color.colorPrimary));
        }
    }
}
