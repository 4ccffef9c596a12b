/*
 * Lists visit records with client, advisor, date, check-in and check-out times, activity, amount,
 * detail and order number, plus icons that mark whether a signature or photos exist. The
 * constructor copies the list so it can be filtered by advisor or client name, and publishResults
 * rewrites the displayed list in place. Tapping a row starts FotosFirmaActivity from the owning
 * VisitasFragment. Depending on what the record holds, it passes the signature URL, the photo
 * files or both.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ManagementRecord;
import common.util.Utils;

import com.parse.ParseFile;
import com.zensanix.supervisor.FotosFirmaActivity;
import com.zensanix.supervisor.R;
import com.zensanix.supervisor.VisitasFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class VisitAdapter extends RecyclerView.Adapter<VisitAdapter.VisitViewHolder> implements Filterable {

    /**
     * The rows on screen: the caller's list object, cleared and refilled by publishResults.
     */
    public List<ManagementRecord> visits;
    public List<ManagementRecord> allVisits;
    public VisitClickListener listener;

    public VisitAdapter(List<ManagementRecord> visits, VisitClickListener listener) {
        this.visits = visits;
        this.listener = listener;
        this.allVisits = new ArrayList<>(visits);
    }

    @NonNull
    @Override
    public VisitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.visitas_row, parent, false);
        return new VisitViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull VisitViewHolder holder, int position) {
        holder.clientView.setText(visits.get(position).clientName);
        holder.dateView.setText(visits.get(position).checkInDate);
        holder.advisorView.setText(Utils.capitalize(visits.get(position).userName));
        holder.checkInView.setText(visits.get(position).checkInTime);
        holder.checkOutView.setText(visits.get(position).checkOutTime);
        holder.managementView.setText(visits.get(position).management);
        holder.amountView.setText(visits.get(position).amount);
        holder.detailView.setText(visits.get(position).detail);
        holder.orderView.setText(visits.get(position).orderNumber);
        // The icons only mark what exists. Their visibility is set on every bind so that a
        // recycled row never keeps the last record's state.
        ParseFile firmaFile = visits.get(position).signature;
        if (firmaFile == null) {
            holder.signatureView.setVisibility(View.GONE);
        } else {
            holder.signatureView.setVisibility(View.VISIBLE);
        }

        // photos must be non-null, since isEmpty is called on it unconditionally.
        holder.photoView.setVisibility(visits.get(position).photos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            List<ManagementRecord> filteredLists = new ArrayList<>();

            // An empty query returns every record; a null constraint throws at toString.
            if (constraint.toString().isEmpty()) {
                filteredLists.addAll(allVisits);
            } else {
                String cadena = constraint.toString().toLowerCase().trim();

                for (ManagementRecord visit : allVisits) {
                    // A case-insensitive substring test on the advisor name and then the client
                    // name; for example, "lo" matches advisor "Lola" or client "Carlos". A null
                    // name throws.
                    if (Objects.requireNonNull(visit.userName).toLowerCase().contains(cadena) || Objects.requireNonNull(visit.clientName).toLowerCase().contains(cadena)) {
                        filteredLists.add(visit);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredLists;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            visits.clear();
            visits.addAll((Collection) results.values);
            notifyDataSetChanged();
        }
    };

    public class VisitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView clientView, dateView, advisorView, checkInView, checkOutView, managementView, amountView, detailView, orderView;
        public VisitClickListener listener;
        public ImageView signatureView, photoView;

        public VisitViewHolder(@NonNull View itemView, VisitClickListener listener) {
            super(itemView);

            advisorView = itemView.findViewById(R.id.txtAsesor);
            clientView = itemView.findViewById(R.id.txtCliente);
            dateView = itemView.findViewById(R.id.txtFechaVisita);
            checkInView = itemView.findViewById(R.id.txtHoraIn);
            checkOutView = itemView.findViewById(R.id.txtHoraOut);
            managementView = itemView.findViewById(R.id.txtGestion);
            amountView = itemView.findViewById(R.id.txtMonto);
            orderView = itemView.findViewById(R.id.txtOrden);
            detailView = itemView.findViewById(R.id.txtDetalle);
            photoView = itemView.findViewById(R.id.imFoto);
            signatureView = itemView.findViewById(R.id.imFirma);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            List<ParseFile> photos = visits.get(getAdapterPosition()).photos;
            ParseFile signature = visits.get(getAdapterPosition()).signature;
            // The listener is the fragment listing the visits
            VisitasFragment fragment = (VisitasFragment) listener;
            // Signature only: the activity gets just the "firma" URL string.
            if (photos.isEmpty() && signature != null) {
                Intent intent = new Intent(fragment.context, FotosFirmaActivity.class);
                intent.putExtra("firma", signature.getUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                fragment.startActivity(intent);
            } else if (!photos.isEmpty() && signature == null) {
                // Photos only: the ParseFile list is copied into an ArrayList for the "fotos"
                // Parcelable extra, which compiles because ParseFile is Parcelable.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("fotos", new ArrayList<>(photos));
                Intent intent = new Intent(fragment.context, FotosFirmaActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            } else if (!photos.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("fotos", new ArrayList<>(photos));
                Intent intent = new Intent(fragment.context, FotosFirmaActivity.class);
                intent.putExtra("firma", signature.getUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * Empty marker interface; the view holder casts the instance to VisitasFragment instead of
     * calling methods on it.
     */
    public interface VisitClickListener {
    }
}
