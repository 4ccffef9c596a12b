package app.supervisor.callbacks;

import android.os.RemoteException;
import android.view.View;

import app.model.ClientAssignment;

import c.f.a.b.c.m.s;
import c.f.a.b.h.b_2;
import c.f.a.b.h.i.e_2;
import c.f.a.b.h.i.f_2;
import c.f.a.b.h.i.k_2;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.zensanix.supervisor.R;
import com.zensanix.supervisor.RegistroActividadesFragment;

import java.util.List;

/**
 * Toggles client markers: pendienteInicial true means markers were added and the next click clears
 * them.
 */
public class MapToggleListener implements View.OnClickListener {

    public final RegistroActividadesFragment fragment;
    public final List items;

    public MapToggleListener(RegistroActividadesFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        if(fragment.pendienteInicial) {
            for(e_2 m: fragment.markers) {
                try {
                    // A RemoteException is rethrown as k_2, which must be unchecked because
                    // onClick declares no exceptions.
                    m.a.d();
                } catch (RemoteException e) {
                    throw new k_2(e);
                }
            }
            fragment.markers.clear();
            fragment.pendienteInicial = false;
        }
        else {
            // The list is cast unchecked, so any element that is not a ClientAssignment fails here
            // with ClassCastException.
            for (ClientAssignment assignment : (List<ClientAssignment>) items) {
                ParseGeoPoint point = assignment.client.getParseGeoPoint("Ubicacion");
                b_2 map = fragment.mapa;
                // Clients without Ubicacion, or any click while fragment.mapa is null, add no
                // marker, yet the flag is still set to true.
                if (map != null && point != null) {
                    f_2 options = new f_2();
                    options.c(new LatLng(point.latitude, point.longitude));
                    String markerTitle = assignment.client.getString("Nombre");
                    options.e = markerTitle;
                    options.g = (s.R(R.drawable.ic_marker_clie));
                    e_2 m = map.a(options);
                    fragment.markers.add(m);
                }
            }
            fragment.pendienteInicial = true;
        }
    }
}
