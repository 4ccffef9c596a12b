/*
 * Shows ParseFile images loaded from their URLs with Glide and opens a tapped image in
 * ZoomPicActivity. The view holder reads the enclosing adapter's photo list at click time and
 * passes only the file URL, under the "foto" extra.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;
import com.zensanix.supervisor.FotosFirmaActivity;
import com.zensanix.supervisor.R;
import com.zensanix.supervisor.ZoomPicActivity;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public Context context;
    public List<ParseFile> photos;
    public PhotoClickListener listener;

    public PhotoAdapter(Context context, List<ParseFile> photos, PhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_image_fotos, parent, false);
        return new PhotoViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // No placeholder or error image is set, so the view shows only what Glide loads from the
        // URL.
        Glide.with(context)
                .load(photos.get(position).getUrl())
                .into(holder.photoView);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView photoView;
        public PhotoClickListener listener;

        public PhotoViewHolder(@NonNull View itemView, PhotoClickListener listener) {
            super(itemView);

            photoView = itemView.findViewById(R.id.ivFotofrafias);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String url = photos.get(getAdapterPosition()).getUrl();
            // The listener is the activity showing the photos
            Activity activity = (FotosFirmaActivity) listener;
            // The cast above means the listener given to the constructor must be a
            // FotosFirmaActivity, or the tap throws ClassCastException.
            Intent intent = new Intent(activity, ZoomPicActivity.class);
            intent.putExtra("foto", url);
            // SINGLE_TOP reuses a ZoomPicActivity already at the top of the task instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Empty marker interface; PhotoViewHolder casts the instance to an activity instead of calling
     * methods on it.
     */
    public interface PhotoClickListener {
    }
}
