/*
 * Lists route clients with check boxes so that several can be picked, and keeps the picks in the
 * selected list for callers to read afterwards. The selection lives in the adapter, not in the
 * views, so each bind restores a recycled check box from that list. Each row also tints a status
 * light from the client's Semaforo value and shows its Estado_semaforo comment when the light is
 * tapped.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ClientAssignment;

import com.zensanix.supervisor.R;

import java.util.ArrayList;
import java.util.List;

public class RouteClientAdapter extends RecyclerView.Adapter<RouteClientAdapter.RouteClientViewHolder> {

    public List<ClientAssignment> clients;
    /**
     * Picked assignments in the order they were ticked; contains and remove compare entries with
     * ClientAssignment's equals.
     */
    public List<ClientAssignment> selected = new ArrayList<>();
    public Context context;

    public RouteClientAdapter(List<ClientAssignment> clients, Context context) {
        this.clients = clients;
        this.context = context;
    }

    @NonNull
    @Override
    public RouteClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cliente_row_rutero, parent, false);
        return new RouteClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteClientViewHolder holder, int position) {
        holder.nameView.setText(clients.get(position).client.getString("Nombre"));
        holder.addressView.setText(clients.get(position).client.getString("Direccion"));
        holder.lastVisitView.setText(clients.get(position).client.getString("Ultima_Visita"));
        // Detaching the old listener first stops setChecked below from firing the previous
        // binding's listener and adding or removing the wrong client.
        holder.checkBox.setOnCheckedChangeListener(null);
        // A recycled row shows whether this row's client is selected.
        holder.checkBox.setChecked(selected.contains(clients.get(position)));
        // Ticking adds this row's client and unticking removes it, logging the new count; for
        // example, ticking two rows logs 1 and then 2.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selected.add(clients.get(position));
                Log.i("Seleccionados", String.valueOf(selected.size()));
            } else {
                selected.remove(clients.get(position));
                Log.i("Seleccionados", String.valueOf(selected.size()));
            }
        });

        String colorSemaforo = clients.get(position).client.getString("Semaforo");
        String comentario = clients.get(position).client.getString("Estado_semaforo");

        // A null or unlisted color skips the tint call, so the drawable keeps whatever tint it
        // already has.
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

        // The toast shows the comment captured at bind time for this row's client.
        holder.trafficLight.setOnClickListener(v -> {
            Toast.makeText(context, comentario, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    /**
     * Static, so it holds only view references; all check and click handling is attached in
     * onBindViewHolder.
     */
    public static class RouteClientViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, addressView, lastVisitView;
        public CheckBox checkBox;
        public ImageView trafficLight;

        public RouteClientViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvNombreCliente);
            addressView = itemView.findViewById(R.id.tvDireccionCliente);
            lastVisitView = itemView.findViewById(R.id.tvUltimaVisista);
            checkBox = itemView.findViewById(R.id.cbCliente);
            trafficLight = itemView.findViewById(R.id.imSemaforo);
        }
    }
}
