package app.supervisor.callbacks;

import c.d.a.c_2;
import c.d.a.d_2;
import c.d.a.f_2;
import c.f.a.b.c.m.s;
import c.f.a.b.h.b_2;
import c.f.a.b.h.i.i_2;

import com.google.android.gms.maps.model.LatLng;
import com.zensanix.supervisor.R;
import com.zensanix.supervisor.UserLocationActivity;

import java.util.ArrayList;

public class RouteCallback implements f_2 {

    public final b_2 listener;
    public final UserLocationActivity activity;

    public RouteCallback(UserLocationActivity activity, b_2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void b() {
    }

    @Override
    public void d(ArrayList<c_2> route, int id) {
        // Each route gets its own polyline, widths 10, 13, 16 and so on; an empty list draws
        // nothing and leaves the text unchanged.
        for (int i = 0; i < route.size(); i++) {
            i_2 polyOptions = new i_2();
            polyOptions.f = (activity.getResources().getColor(R.color.colorPrimary, activity.getTheme()));
            polyOptions.e = 10 + i*3;
            s.y(route.get(i).a, "points must not be null.");
            for (LatLng point : route.get(i).a) {
                polyOptions.d.add(point);
            }
            this.listener.b(polyOptions);
            // routePoints and the text are overwritten on each pass, so the last route wins.
            activity.routePoints = route.get(i).a;
            // Integer division truncates: 12850 gives "12 Km." and anything under 1000 gives "0
            // Km.".
            int distanceKm = route.get(i).d / 1000;
            String kmText = distanceKm + " Km.";
            activity.kilometersText.setText(kmText);
        }
    }

    @Override
    public void a(d_2 error) {
    }

    @Override
    public void c() {

    }
}
