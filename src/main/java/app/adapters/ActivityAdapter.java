/*
 * Shows a list of activity labels inside an AlertDialog and applies a tapped activity to the visit
 * form that opened it. The adapter only binds text. Each view holder gets the listener and dialog
 * when it is created and does the real work in onClick. There it treats the listener as
 * FormularioVisita and directly edits that form's chosen chips, its amount and signature sections
 * and its text fields. Every tap ends by dismissing the dialog, so one opening of the dialog
 * handles one choice.
 */
package app.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import common.util.Utils;

import com.zensanix.supervisor.FormularioVisita;
import com.zensanix.supervisor.R;

import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {

    public List<String> items;
    public ActivitySelectListener listener;
    /**
     * The dialog that holds this list; every view holder gets it so that a tap can close it.
     */
    public AlertDialog dialog;

    public ActivityAdapter(List<String> items, ActivitySelectListener listener, AlertDialog dialog) {
        this.items = items;
        this.listener = listener;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without being attached (false) because RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_actividad, parent, false);
        return new ActivityViewHolder(view, listener, dialog);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityViewHolder holder, int position) {
        holder.label.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ActivitySelectListener {

        /**
         * Contract for the dialog's owner; onClick treats the instance that implements it as the
         * visit form itself.
         */
        void onTagSelected(String tag);
    }

    public static class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView label;
        public ActivitySelectListener listener;
        public AlertDialog dialog;

        public ActivityViewHolder(@NonNull View itemView, ActivitySelectListener listener, AlertDialog dialog) {
            super(itemView);
            label = itemView.findViewById(R.id.tvActividad);
            this.listener = listener;
            this.dialog = dialog;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This value indexes the form's actividades list rather than items, so both lists must
            // match row for row.
            int position = getAdapterPosition();
            // The listener is the visit form that opened the dialog
            FormularioVisita visita = (FormularioVisita) listener;
            // At most two activities can be chosen; "cerrado" replaces any other choice
            if (visita.chipsSeleccionados.size() < 2
                    || visita.actividades.get(position).equals(visita.getString(R.string.cerrado))) {
                // A repeated tap leaves the chip list as it is, but the section visibility steps
                // below still run.
                if (!visita.chipsSeleccionados.contains(visita.actividades.get(position))) {
                    visita.chipsSeleccionados.add(visita.actividades.get(position));
                    visita.chipOpciones.setText(visita.chipsSeleccionados);
                }
                // Venta, cobro and entrega each show their own amount section plus the shared
                // signature section. With two chosen, for example venta and then cobro, both
                // amount sections stay visible.
                if (visita.actividades.get(position).equals(visita.getString(R.string.venta))) {
                    visita.layoutMontoVenta.setVisibility(View.VISIBLE);
                    visita.layoutFirma.setVisibility(View.VISIBLE);
                } else if (visita.actividades.get(position).equals(visita.getString(R.string.cobro))) {
                    visita.layoutMontoCompra.setVisibility(View.VISIBLE);
                    visita.layoutFirma.setVisibility(View.VISIBLE);
                } else if (visita.actividades.get(position).equals(visita.getString(R.string.entrega))) {
                    visita.layoutMontoEntrega.setVisibility(View.VISIBLE);
                    visita.layoutFirma.setVisibility(View.VISIBLE);
                } else if (visita.actividades.get(position).equals(visita.getString(R.string.cerrado))) {
                    // The selection is cut down to cerrado alone. For example, chips [venta,
                    // cobro] have size 2, yet tapping cerrado passes the outer test through its
                    // second condition and ends as [cerrado]. All amount, order and detail inputs
                    // are then emptied and their sections hidden.
                    visita.chipsSeleccionados.clear();
                    visita.chipsSeleccionados.add(visita.actividades.get(position));
                    visita.chipOpciones.setText(visita.chipsSeleccionados);
                    visita.layoutFirma.setVisibility(View.GONE);
                    visita.etMontoVenta.setText("");
                    visita.etNumOrdenVenta.setText("");
                    visita.etDetalle.setText("");
                    visita.etMontoCompra.setText("");
                    visita.layoutMontoCompra.setVisibility(View.GONE);
                    visita.layoutMontoVenta.setVisibility(View.GONE);
                    visita.layoutMontoEntrega.setVisibility(View.GONE);
                }
            } else {
                // Reached when two activities are already chosen and the tap is not cerrado; the
                // selection stays unchanged, but the dialog still closes below.
                Utils.showToast(visita.getApplicationContext(), visita.getString(R.string.maximo_dos_opciones));
            }
            // Runs on every path, including the rejected one, so the dialog never stays open after
            // a tap.
            dialog.dismiss();
        }
    }
}
