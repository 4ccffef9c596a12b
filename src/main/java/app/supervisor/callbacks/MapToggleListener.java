/*
 * On each click, this toggles client markers on the fragment's map. The fragment's
 * pendienteInicial flag records whether markers are shown. When it is true, a click removes every
 * marker in the fragment's list and empties the list. When it is false, a click adds one marker
 * per assignment whose client has a Ubicacion point. The marker list, the flag and the map all
 * belong to the fragment, so this listener shares that state with it.
 */
package app.supervisor.callbacks;

import android.os.RemoteException;
import android.view.View;

import app.model.ClientAssignment;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.zensanix.supervisor.R;
import com.zensanix.supervisor.RegistroActividadesFragment;

import java.util.List;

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
            for(Marker m: fragment.markers) {
                m.remove();
            }
            // Emptying the list after removal keeps it from holding markers that are no longer on
            // the map, so the next show starts from an empty list.
            fragment.markers.clear();
            fragment.pendienteInicial = false;
        }
        else {
            for (ClientAssignment assignment : (List<ClientAssignment>) items) {
                ParseGeoPoint point = assignment.client.getParseGeoPoint("Ubicacion");
                GoogleMap map = fragment.mapa;
                // Clients without a location are skipped, and so is every assignment when the map
                // is null. The flag below is set to true even if no marker was added.
                if (map != null && point != null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(point.getLatitude(), point.getLongitude()));
                    String markerTitle = assignment.client.getString("Nombre");
                    options.title(markerTitle);
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_clie));
                    Marker marker = map.addMarker(options);
                    fragment.markers.add(marker);
                }
            }
            fragment.pendienteInicial = true;
        }
    }
}
