/*
 * Lists zone labels inside an AlertDialog and reports a tapped row by its position. Each
 * ZoneViewHolder only forwards the adapter position and the dialog to ZoneClickListener. The
 * listener therefore decides what the zone means and whether to close the dialog.
 */
package app.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensanix.supervisor.R;

import java.util.List;

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {

    public List<String> zones;
    public ZoneClickListener listener;
    public AlertDialog dialog;

    public ZoneAdapter(List<String> zones, ZoneClickListener listener, AlertDialog dialog) {
        this.zones = zones;
        this.listener = listener;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without being attached to the parent because RecyclerView attaches
        // it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zona, parent, false);
        return new ZoneViewHolder(view, listener, dialog);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneViewHolder holder, int position) {
        holder.label.setText(zones.get(position));
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    public static class ZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView label;
        public ZoneClickListener listener;
        public AlertDialog dialog;

        public ZoneViewHolder(@NonNull View itemView, ZoneClickListener listener, AlertDialog dialog) {
            super(itemView);
            label = itemView.findViewById(R.id.txtNumZona);
            this.listener = listener;
            this.dialog = dialog;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during a layout change,
            // and that value is passed on as is.
            listener.onZoneSelected(getAdapterPosition(), dialog);
        }
    }

    public interface ZoneClickListener {
        /**
         * position indexes the zones list given to the adapter; the dialog is handed over so the
         * implementer can close it.
         */
        void onZoneSelected(int position, AlertDialog dialog);
    }
}
