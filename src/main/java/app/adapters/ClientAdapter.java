/*
 * Lists client assignments with the client's name, address, last visit and colored status light,
 * plus the assigned advisor's name and photo, and supports text filtering. The constructor copies
 * the given list into allClients. Every filter pass searches that copy and then rewrites the
 * displayed list in place, so the list object the caller passed in is the one that changes.
 * Tapping a row hands that row's client ParseObject to ClientClickListener, and tapping the light
 * shows the client's status comment as a toast.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ClientAssignment;

import com.bumptech.glide.Glide;
import com.parse.ParseObject;
import com.zensanix.supervisor.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ClientViewHolder> implements Filterable {

    /**
     * The rows on screen: the same list object passed to the constructor, cleared and refilled by
     * publishResults.
     */
    public List<ClientAssignment> clients;
    /**
     * A copy taken at construction, so later changes to the caller's list are not seen by the
     * filter.
     */
    public List<ClientAssignment> allClients;
    public ClientClickListener listener;
    public Context context;

    public ClientAdapter(List<ClientAssignment> clients, ClientClickListener listener, Context context) {
        this.clients = clients;
        this.listener = listener;
        this.allClients = new ArrayList<>(clients);
        this.context = context;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clliente_row, parent, false);
        return new ClientViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, int position) {
        holder.nameView.setText(clients.get(position).client.getString("Nombre"));
        holder.addressView.setText(clients.get(position).client.getString("Direccion"));
        holder.lastVisitView.setText(clients.get(position).client.getString("Ultima_Visita"));
        // requireNonNull throws if the advisor has no nombre, so every assigned user needs that
        // field for the row to bind.
        holder.advisorView.setText(Objects.requireNonNull(clients.get(position).user.getString("nombre")).toUpperCase());

        String colorSemaforo = clients.get(position).client.getString("Semaforo");
        String comentario = clients.get(position).client.getString("Estado_semaforo");

        // A null or unlisted Semaforo value skips the tint call, leaving whatever tint the
        // background drawable already has.
        if (colorSemaforo != null) {
            switch (colorSemaforo) {
                case "rojo":
                    holder.trafficLight.getBackground().setTint(context.getColor(R.color.colorRojo));
                    break;
                case "amarillo":
                    holder.trafficLight.getBackground().setTint(context.getColor(R.color.colorAccent));
                    break;
                case "verde":
                    holder.trafficLight.getBackground().setTint(context.getColor(R.color.colorVerde));
                    break;
                case "blanco":
                    holder.trafficLight.getBackground().setTint(context.getColor(R.color.colorBlanco));
                    break;
            }
        }

        // The lambda captures this row's comment, so tapping the light shows the Estado_semaforo
        // text of the client bound here.
        holder.trafficLight.setOnClickListener(v -> {
           Toast.makeText(context, comentario, Toast.LENGTH_LONG).show();
        });

        // An advisor without "foto" loads nothing, so the error image is shown.
        Glide.with(context)
                .load(clients.get(position).user.getParseFile("foto") != null ? clients.get(position).user.getParseFile("foto").getUrl() : null)
                .error(R.mipmap.ic_cliente_round)
                .into(holder.advisorPhoto);
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            List<ClientAssignment> filteredLists = new ArrayList<>();

            // Needs a non-null constraint, because toString is called on it; an empty one restores
            // every assignment from the copy.
            if (constraint.toString().isEmpty()) {
                filteredLists.addAll(allClients);
            } else {
                // Matching ignores case and surrounding spaces; for example, "  Ana " becomes
                // "ana" and matches client or advisor names that contain it.
                String cadena = constraint.toString().toLowerCase().trim();

                for (ClientAssignment assignment : allClients) {
                    // A null client or advisor name makes requireNonNull throw and ends this
                    // filter pass.
                    if (Objects.requireNonNull(assignment.client.getString("Nombre")).toLowerCase().contains(cadena) || Objects.requireNonNull(assignment.user.getString("nombre")).toLowerCase().contains(cadena)) {
                        filteredLists.add(assignment);
                    } else if (Objects.equals(assignment.client.getString("Semaforo"), cadena)){
                        filteredLists.add(assignment);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredLists;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the shown list is rewritten in place and the whole list is
            // redrawn.
            clients.clear();
            clients.addAll((Collection) results.values);
            notifyDataSetChanged();
        }
    };

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView, addressView, lastVisitView, advisorView;
        public ClientClickListener listener;
        public CircleImageView advisorPhoto;
        public ImageView trafficLight;

        public ClientViewHolder(@NonNull View itemView, ClientClickListener listener) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvNombreCliente);
            addressView = itemView.findViewById(R.id.tvDireccionCliente);
            lastVisitView = itemView.findViewById(R.id.tvUltimaVisista);
            advisorView = itemView.findViewById(R.id.tvNombreAsesor);
            advisorPhoto = itemView.findViewById(R.id.imAsesor);
            trafficLight = itemView.findViewById(R.id.imSemaforo);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the filtered list, so the client handed over is the one
            // currently on screen.
            listener.onClientSelected(clients.get(getAdapterPosition()).client);
        }
    }

    public interface ClientClickListener {
        void onClientSelected(ParseObject client);
    }
}
