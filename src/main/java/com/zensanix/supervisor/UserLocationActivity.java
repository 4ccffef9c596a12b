/*
 * Shows one supervised user's daily statistics and live position on a Google map, and can replay
 * that user's visit route for a chosen day. onCreate reads the user from the launching intent,
 * fills the profile views and starts a chain of counts through StatsViewModel, where each LiveData
 * observer starts the next query. onMapReady sends a push to the user's installations, centres on
 * the newest stored location, subscribes through Parse LiveQuery to new location rows and adds
 * client markers. Picking a date drops that subscription, clears the map and queries the day's
 * visits; startRoute then animates a marker and polyline along routePoints with RouteAnimator, and
 * resetRoute returns to live tracking.
 */
package com.zensanix.supervisor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import common.util.Utils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.maps.model.Marker;

import app.supervisor.callbacks.CameraCallback;
import app.supervisor.callbacks.LocationQueryCallback;
import app.supervisor.callbacks.RouteCallback;
import app.supervisor.callbacks.UserLocationFindCallback;
import app.model.ClientAssignment;
import app.viewmodel.ClientListViewModel;
import app.viewmodel.StatsViewModel;

import com.bumptech.glide.Glide;
import com.directions.route.AbstractRouting;
import com.directions.route.Routing;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds shared state for both modes. The live mode uses locationQuery, locationHandler and
 * lastLocation. The replay mode uses visitMarkers, routePoints, routePolyline, animator and the
 * animating flag.
 */
public class UserLocationActivity extends FragmentActivity implements OnMapReadyCallback {

    public TextView plannedText;
    public TextView visitedText;
    public TextView efficiencyText;
    public TextView attendedText;
    public TextView panelText;
    public TextView unproductiveText;
    public TextView unsuccessfulText;
    public CircleImageView pinPicture;
    public TextView kilometersText;
    public StatsViewModel viewModel;
    public ParseUser user;
    public ProgressBar progressBar;
    public ImageView animationImage;
    public ImageView pinImage;
    public ImageView resetImage;
    public FrameLayout pinUserLayout;
    public GoogleMap map;
    /**
     * Null until loadUserLocation or moveToLocation stores a position. resetRoute recentres on it
     * only when it is set.
     */
    public LatLng lastLocation;
    /**
     * Obtained once when the activity object is built. onPause, onResume, the date picker and
     * resetRoute all unsubscribe or resubscribe through this same client.
     */
    public ParseLiveQueryClient liveQueryClient = ParseLiveQueryClient.Factory.getClient();
    /**
     * Kept after onMapReady so the same query can be unsubscribed and subscribed again with the
     * same handler.
     */
    public ParseQuery<ParseObject> locationQuery;
    public SubscriptionHandling.HandleEventCallback<ParseObject> locationHandler;
    public List<MarkerOptions> markers = new ArrayList<>();
    /**
     * Stays null until assigned outside the methods shown here, and startRoute returns early while
     * it is null. clearMap empties the list in place rather than nulling it.
     */
    public List<LatLng> routePoints;
    /**
     * Filled by drawVisitRoute in the order of the visit results. Its first entry is where the map
     * camera goes and where the replayed polyline begins.
     */
    public List<Marker> visitMarkers = new ArrayList<>();
    /**
     * Set by startRoute. RouteAnimator appends a vertex to it on every frame while drawing is
     * true.
     */
    public Polyline routePolyline;

    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that constructs the
     * activity. RouteAnimator frames and the cancelling of them both go through this handler.
     */
    public final Handler handler = new Handler();
    public RouteAnimator animator;
    public PolylineOptions polylineOptions;
    /**
     * Step counter for nextPointCallback only. RouteAnimator keeps its own separate index.
     */
    public int index;
    /**
     * True from the moment startRoute begins a replay until RouteAnimator finishes its last
     * segment. While it is true, showClientMarkers adds no markers.
     */
    public Boolean animating = false;
    // Moves the camera along the route points one after another
    public GoogleMap.CancelableCallback nextPointCallback;
    public GoogleMap.CancelableCallback finalCameraCallback;

    /**
     * Runs before onCreate, so no views or map exist yet. The callbacks built here read map and
     * routePoints only when a camera animation calls them.
     */
    public UserLocationActivity() {
        polylineOptions = new PolylineOptions();
        animator = new RouteAnimator();
        nextPointCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                System.out.println("********** oncancel");
            }

            @Override
            public void onFinish() {
                // Pre-increments, then aims a 3-second camera move at routePoints[index], with the
                // bearing measured from the current camera target. When index passes the last
                // point, nothing further is scheduled.
                if (++index < routePoints.size()) {
                    float bearing = calculateBearing(UserLocationActivity.this, map.getCameraPosition().target, routePoints.get(index));
                    LatLng target = routePoints.get(index);
                    System.out.println(" ------- " + index + " - " + routePoints.size() + " - " + bearing + " - "
                            + target);
                    Objects.requireNonNull(target, "location must not be null.");
                    // Tilt is 90 for every intermediate point and 0 for the last. With 4 points,
                    // finishes at index 1 and 2 use tilt 90; index 3, the last, uses tilt 0 and
                    // hands over finalCameraCallback.
                    float tilt = index < routePoints.size() - 1 ? 90.0F : 0.0F;
                    float zoom = map.getCameraPosition().zoom;
                    CameraPosition position = new CameraPosition(target, zoom, tilt, bearing);
                    // Passing finalCameraCallback on the last point ends the chain, because its
                    // onFinish does nothing. Any other point passes nextPointCallback again to
                    // continue.
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 3000,
                            index == routePoints.size() - 1 ? finalCameraCallback : nextPointCallback);
                }
            }
        };
        // Empty callbacks so the final camera move ends with no further step.
        finalCameraCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);

        // Every view is looked up before the intent is read, because the listeners and observers
        // below assume these fields are set.
        plannedText = (TextView) findViewById(R.id.tvPlaneados);
        visitedText = (TextView) findViewById(R.id.tvVisitados);
        efficiencyText = (TextView) findViewById(R.id.tvEficiencia);
        attendedText = (TextView) findViewById(R.id.tvAtendidos);
        panelText = (TextView) findViewById(R.id.tvPanel);
        unproductiveText = (TextView) findViewById(R.id.tvImproductivos);
        unsuccessfulText = (TextView) findViewById(R.id.tvVistaNoexitosa);
        pinPicture = (CircleImageView) findViewById(R.id.imPinPic);
        progressBar = (ProgressBar) findViewById(R.id.progresCircle);
        animationImage = (ImageView) findViewById(R.id.imAnimation);
        resetImage = (ImageView) findViewById(R.id.imReset);
        pinUserLayout = (FrameLayout) findViewById(R.id.pinUser);
        CircleImageView userImage = (CircleImageView) findViewById(R.id.imProf);
        pinImage = (ImageView) findViewById(R.id.imPin);
        TextView userName = (TextView) findViewById(R.id.tvNombre);
        TextView userEmail = (TextView) findViewById(R.id.tvEmail);
        LinearLayout kilometersLayout = (LinearLayout) findViewById(R.id.LoKilometros);
        kilometersText = (TextView) findViewById(R.id.kilometros);

        if (getIntent() != null) {
            Intent intent = getIntent();
            // May be null. In that case the profile views and the statistics panel are skipped,
            // while the map and listeners are still set up.
            user = (ParseUser) intent.getParcelableExtra("usuario");
            if (user != null) {
                // Load user photo
                Glide.with(this).load(Objects.requireNonNull(user.getParseFile("foto")).getUrl())
                        .placeholder(R.mipmap.ic_profile).into(userImage);
                // Throws if the user has no "nombre" value. The same holds a line earlier for a
                // missing "foto" file.
                userName.setText(Objects.requireNonNull(user.getString("nombre")).toUpperCase());
                userEmail.setText(user.getUsername());
                // Panel de control
                viewModel = new ViewModelProvider(this).get(StatsViewModel.class);
                ParseQuery<ParseObject> clientsQuery = new ParseQuery<>("Clientes");
                clientsQuery.setLimit(1000);
                clientsQuery.whereEqualTo("Usuario", user);
                // The count result goes to viewModel.onClientCount. Its totalCount LiveData then
                // triggers updatePanel, which starts the rest of the statistics chain.
                clientsQuery.countInBackground(viewModel::onClientCount);
                viewModel.totalCount.observe(this, this::updatePanel);
            }

            // The map loads asynchronously. Everything map-related waits for onMapReady.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapUser);

            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }

            findViewById(R.id.imCalendario).setOnClickListener(this::showDatePicker);


            // Replay button. drawVisitRoute shows it once a day's visits are drawn, and startRoute
            // hides it again.
            animationImage.setOnClickListener(this::startRoute);
            // Reset button. loadVisitsForDate makes it visible.
            resetImage.setOnClickListener(this::resetRoute);
        }

    }

    /**
     * Runs each time totalCount emits a non-null value. It counts "Rutero" rows for the user in
     * the current month and then chains the next counts. Planned leads to attended, attended leads
     * to visited, and visited calls updateVisited.
     */
    public void updatePanel(Integer clients) {
        if (clients != null) {
            panelText.setText(String.valueOf(clients));
            StatsViewModel stats = viewModel;
            // The pattern yields the current month and year with a leading dash. Matched as a
            // regex against checkIn_Fecha, it counts every stored date string that contains that
            // month-year text.
            SimpleDateFormat format = new SimpleDateFormat("-MM-yyyy", Locale.getDefault());
            ParseQuery<ParseObject> plannedQuery = new ParseQuery<>("Rutero");
            plannedQuery.setLimit(1000);
            plannedQuery.whereEqualTo("UsuarioPointer", user);
            // Pattern.quote makes the formatted text match literally instead of being read as a
            // regex.
            plannedQuery.whereMatches("checkIn_Fecha", Pattern.quote(format.format(new Date())));
            plannedQuery.countInBackground(stats::onPlannedCount);
            // Each observer is registered inside the previous one, so a later count is requested
            // only after the earlier one has arrived non-null.
            stats.plannedCount.observe(this, planned -> {
                if (planned != null) {
                    plannedText.setText(String.valueOf(planned));
                    viewModel.getAttendedCount(this.user).observe(this, attended -> {
                        if (attended != null) {
                            attendedText.setText(String.valueOf(attended));
                            viewModel.getVisitedCount(this.user).observe(this, this::updateVisited);
                        }
                    });
                }
            });
        }
    }

    /**
     * Computes efficiency from the ViewModel's plannedCount and visitedCount values, not from the
     * argument, then chains the unproductive and unsuccessful counts.
     */
    public void updateVisited(Integer visited) {
        if (visited != null) {
            visitedText.setText(String.valueOf(visited));
            StatsViewModel stats = viewModel;
            Integer planned = stats.plannedCount.getValue();
            Integer visitedCount = stats.visitedCount.getValue();
            // Integer arithmetic truncates: 7 visited of 9 planned gives 700 / 9 = 77. A missing
            // or zero planned count shows 0 so it never divides by zero.
            if (planned != null && visitedCount != null && planned != 0) {
                stats.efficiency.setValue(visitedCount * 100 / planned);
            } else {
                stats.efficiency.setValue(0);
            }
            stats.efficiency.observe(this, efficiency -> {
                if (efficiency != null) {
                    efficiencyText.setText(efficiency + "%");
                    // Unlike the other counts, getUnproductiveCount takes no user argument.
                    viewModel.getUnproductiveCount().observe(this, unproductive -> {
                        if (unproductive != null) {
                            unproductiveText.setText(String.valueOf(unproductive));
                            viewModel.getUnsuccessfulCount(user).observe(this, unsuccessful -> {
                                if (unsuccessful != null) {
                                    unsuccessfulText.setText(String.valueOf(unsuccessful));
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * map.clear removes every marker and polyline, client markers included. The routePoints list
     * survives empty, so startRoute sees size 0 and does nothing.
     */
    public void clearMap() {
        map.clear();
        visitMarkers.clear();
        if (routePoints != null) routePoints.clear();
        kilometersText.setText("0");
    }

    /**
     * Handles a day's visit query. Each visit gets a typed marker and a waypoint in result order,
     * and a driving route is requested from those waypoints. Empty results and errors each show
     * their own alert. The visits list must be non-null whenever e is null.
     */
    public void drawVisitRoute(List<LatLng> waypoints, List<ParseObject> visits, ParseException e) {
        setProgressVisible(false);
        if (e == null && !visits.isEmpty()) {
            setAnimationVisible(true);
            for (ParseObject visit : visits) {
                MarkerOptions markerOptions = new MarkerOptions();
                // A visit without "Tipo" throws here. Any type not listed falls to the default
                // icon.
                switch (Objects.requireNonNull(visit.getString("Tipo"))) {
                    case "cliente":
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie_visitado));
                        break;
                    case "lunch":
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_almuerzo_visitado));
                        break;
                    case "oficina":
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_oficina_visitada));
                        break;
                    default:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_banco_visitado));
                }
                // Requires "Coord_Actividad" on every visit; a missing point throws.
                markerOptions.position(new LatLng(Objects.requireNonNull(visit.getParseGeoPoint("Coord_Actividad")).getLatitude(),
                        Objects.requireNonNull(visit.getParseGeoPoint("Coord_Actividad")).getLongitude()));
                markerOptions.title(visit.getString("Cliente"));
                // The snippet joins type, check-in and check-out times, activity and description.
                // onMarkerClick shows it in an alert.
                markerOptions.snippet(Utils.capitalize(visit.getString("Tipo")) + " "
                        + getString(R.string.hora_in) + " " + visit.getString("hora_checkIn") + "," + " "
                        + getString(R.string.hora_out) + " " + visit.getString("hora_checkOut") + "," + " "
                        + getString(R.string.actividad_realizada) + ":" + " " + visit.getString("Gestion") + "," + " "
                        + getString(R.string.descripcion) + " " + visit.getString("Monto_Desc"));
                Marker marker = map.addMarker(markerOptions);
                visitMarkers.add(marker);
                // Appended to the caller's list in the same order as visitMarkers, so marker i and
                // waypoint i belong to the same visit.
                waypoints.add(new LatLng(Objects.requireNonNull(visit.getParseGeoPoint("Coord_Actividad")).getLatitude(),
                        Objects.requireNonNull(visit.getParseGeoPoint("Coord_Actividad")).getLongitude()));
            }

            // The builder gets its own copy of the waypoints list. The result goes to
            // RouteCallback with this activity and the map.
            Routing.Builder builder = new Routing.Builder()
                    .travelMode(AbstractRouting.TravelMode.DRIVING)
                    .waypoints(new ArrayList<>(waypoints))
                    .key(getString(R.string.google_maps_key))
                    .withListener(new RouteCallback(this, map));
            // Directions need at least two waypoints, so at least two visits; with optimize set
            // they need three; one visit is drawn without a route, so nothing throws in the query
            // callback.
            if (waypoints.size() > 1) builder.build().execute();
            if (!visitMarkers.isEmpty()) {
                LatLng firstPoint = visitMarkers.get(0).getPosition();
                // Zoom 19 is a close street-level view of the first visit.
                CameraUpdate firstPosition = CameraUpdateFactory.newLatLngZoom(firstPoint, 19);
                map.animateCamera(firstPosition);
            }
            // set a listener for marker click
            map.setOnMarkerClickListener(this::onMarkerClick);
        } else if (e == null) {
            // The query succeeded but found no visits for that date.
            Utils.showAlert(this, getString(R.string.sin_clientes), getString(R.string.sin_resultados));
        } else {
            // The query itself failed.
            Utils.showAlert(this, getString(R.string.oops), getString(R.string.algo_salio_mal));
        }

    }

    /**
     * Returning false lets the map's default click handling, centring and the info window, run
     * after the alert.
     */
    public boolean onMarkerClick(Marker marker) {
        Utils.showAlert(this, marker.getTitle(), marker.getSnippet());
        return false;
    }

    /**
     * Called through the main-looper post in the live-query handler, so the map and view calls run
     * on the main thread. It also records the point for resetRoute.
     */
    public void moveToLocation(ParseGeoPoint geoPoint) {
        this.lastLocation = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
        CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(lastLocation, 19);
        map.animateCamera(loc);
        pinImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pin_pic_green));
    }

    /**
     * Runs whenever the client list LiveData emits. Markers are skipped while the map is missing
     * or a replay is running.
     */
    public void showClientMarkers(List<ClientAssignment> clients) {
        if (markers != null) {
            LatLng clientLocation;
            for (ClientAssignment clientAssignment : clients) {
                // The location is read before the map check, so a client without "Ubicacion"
                // throws even when no marker would be drawn.
                clientLocation = new LatLng(Objects.requireNonNull(clientAssignment.client.getParseGeoPoint("Ubicacion")).getLatitude(),
                        Objects.requireNonNull(clientAssignment.client.getParseGeoPoint("Ubicacion")).getLongitude());
                if (map != null && !animating) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.snippet(clientAssignment.client.getString("Direccion"));
                    markerOptions.position(clientLocation);
                    markerOptions.draggable(false);
                    markerOptions.title(clientAssignment.client.getString("Nombre"));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie_visitado));
                    map.addMarker(markerOptions);
                }
            }
        }
    }

    /**
     * Uses moveCamera, which jumps without animating, for the initial position. An error, or a row
     * with no "location", leaves the map untouched.
     */
    public void loadUserLocation(GoogleMap map, ParseUser user, ParseObject userLocation, ParseException e) {
        if (e == null) {
            ParseGeoPoint geoPoint = userLocation.getParseGeoPoint("location");
            if (geoPoint != null) {
                lastLocation = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
                CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(lastLocation, 19);
                map.moveCamera(loc);
                Glide.with(this)
                        .load(Objects.requireNonNull(user.getParseFile("foto")).getUrl())
                        .placeholder(R.mipmap.ic_profile).error(R.mipmap.ic_profile)
                        .into(pinPicture);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops live updates so the map is not moved while the activity is in the
        // background.
        liveQueryClient.unsubscribe(locationQuery);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the live subscription dropped in onPause, unless a day's route is shown.
        if (locationQuery != null && pinUserLayout.getVisibility() == View.VISIBLE) {
            liveQueryClient.subscribe(locationQuery).handleEvent(SubscriptionHandling.Event.CREATE, locationHandler);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        //  Customize the UI settings of the GoogleMap
        map.getUiSettings().setZoomControlsEnabled(true);

        // Targets only installations whose "user" field equals the viewed user. The payload
        // carries the current user's objectId under "sup".
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("user", user);

        // Send push notification to query
        JSONObject data = new JSONObject();
        try {
            data.put("action", "com.parse.push.intent.RECEIVE");
            data.put("sup", ParseUser.getCurrentUser().getObjectId());
            data.put("alert", getString(R.string.mensaje_location));
            ParsePush push = new ParsePush();
            push.setQuery(pushQuery); // Set our Installation query
            push.setData(data);
            push.sendInBackground();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Last known location of the user
        ParseQuery<ParseObject> lastLocationQuery = new ParseQuery<>("Locations");
        lastLocationQuery.whereEqualTo("usuarioPointer", user);
        lastLocationQuery.orderByDescending("createdAt");
        // Newest row first, so getFirst returns the most recent stored location.
        lastLocationQuery.getFirstInBackground(new LocationQueryCallback(this, map, user));

        // Follow new locations of the user
        locationQuery = new ParseQuery<>("Locations");
        // Same filter as the lookup above, without ordering, because only CREATE events are
        // handled.
        locationQuery.whereEqualTo("usuarioPointer", user);
        SubscriptionHandling<ParseObject> subscriptionHandling = liveQueryClient.subscribe(locationQuery);
        // The handler is saved in locationHandler so onResume and resetRoute can attach the same
        // logic when they resubscribe.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, locationHandler = (query, locationObject) -> {
            // Handle the event
            ParseGeoPoint geoPoint = locationObject.getParseGeoPoint("location");
            if (geoPoint != null) {
                // The post runs moveToLocation on the main thread, whatever thread delivered the
                // event.
                new Handler(Looper.getMainLooper()).post(() -> moveToLocation(geoPoint));
            }
        });
        // Client markers
        new ViewModelProvider(this).get(ClientListViewModel.class)
                .loadClients(user).observe(this, this::showClientMarkers);
    }

    // Date picker dialog
    public void showDatePicker(View view) {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // The order matters. Live updates are cut first so they cannot move the camera during the
        // replay. Then the live pin is hidden, which also stops onResume from resubscribing, and
        // the map is cleared before the new query.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (datePicker, selectedYear, selectedMonth, selectedDay) -> {
                    // clean latest queries and render the corresponding route
                    liveQueryClient.unsubscribe(locationQuery);
                    setProgressVisible(true);
                    pinUserLayout.setVisibility(View.GONE);
                    clearMap();
                    // The month is the picker's zero-based value, passed on unchanged.
                    loadVisitsForDate(selectedYear, selectedMonth, selectedDay);

                }, year, month, day);
        datePickerDialog.show();

    }

    /**
     * Needs an exact string match on "checkIn_Fecha", so Utils.formatDate must produce the stored
     * format. A fresh points list is built for each call and handed to UserLocationFindCallback.
     */
    public final void loadVisitsForDate(int year, int month, int day) {
        resetImage.setVisibility(View.VISIBLE);
        List<LatLng> points = new ArrayList<>();
        ParseQuery<ParseObject> visitsQuery = ParseQuery.getQuery("Gestion");
        String visitDate = Utils.formatDate(year, month, day);
        visitsQuery.whereEqualTo("checkIn_Fecha", visitDate);
        visitsQuery.whereEqualTo("Usuario", user);
        // Finding visits
        visitsQuery.findInBackground(new UserLocationFindCallback(this, points));

    }

    public final void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs more than two route points. With exactly two, the replay button is hidden and nothing
     * animates.
     */
    public void startRoute(View view) {
        setAnimationVisible(false);
        // No route yet (a single visit, or the route not back): nothing to replay.
        if (routePoints == null) {
            return;
        }
        if (routePoints.size() > 2) {
            // reset must run before drawing starts: it sets origin to point 0, target to point 1
            // and a new start time.
            animator.reset();
            animator.drawing = true;
            // Draw polyline and show one marker and animate both
            Marker marker = visitMarkers.get(0);
            marker.showInfoWindow();
            LatLng start = visitMarkers.get(0).getPosition();
            // The polyline starts at the first visit marker, not at routePoints[0], and grows from
            // frames RouteAnimator adds.
            polylineOptions = new PolylineOptions();
            polylineOptions.add(start);
            polylineOptions.color(getResources().getColor(R.color.colorAccent, getTheme()));
            polylineOptions.width(8.0f);
            RoundCap endCap = new RoundCap();
            Objects.requireNonNull(endCap, "endCap must not be null");
            polylineOptions.endCap(endCap);
            routePolyline = map.addPolyline(polylineOptions);
            // Adding a marker on the start position


            LatLng currentPoint = routePoints.get(0);
            LatLng nextPoint = routePoints.get(1);
            float bearing = calculateBearing(this, currentPoint, nextPoint);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currentPoint);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.asesor));
            markerOptions.title(user.getString("nombre"));
            markerOptions.snippet(getString(R.string.mi_recorrido));
            // The moving marker starts at routePoints[0] and is removed when the replay ends.
            animator.marker = map.addMarker(markerOptions);

            Objects.requireNonNull(currentPoint, "location must not be null.");
            // Zooms in to at least 16 but never zooms out: 19 stays 19, while 12 becomes 16.
            float zoom = map.getCameraPosition().zoom >= 16.0F ? map.getCameraPosition().zoom : 16.0F;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(currentPoint, zoom,
                            90, bearing + 20));
            // A short 100 ms camera move, tilted 90 and turned 20 degrees past the first leg's
            // bearing. It finishes into CameraCallback, which is given the animator.
            map.animateCamera(cameraUpdate, 100,
                    new CameraCallback(animator));
            animating = true;
        }
    }

    /**
     * Returns to live mode. The map and route are cleared, the pin is shown again, the location
     * subscription is restored and the camera goes back to the last known position.
     */
    public void resetRoute(View view) {
        clearMap();
        pinUserLayout.setVisibility(View.VISIBLE);
        resetImage.setVisibility(View.GONE);
        liveQueryClient.subscribe(locationQuery).handleEvent(SubscriptionHandling.Event.CREATE, locationHandler);
        if (lastLocation != null) {
            CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(lastLocation, 19);
            map.animateCamera(loc);
        }
        setAnimationVisible(false);
    }

    public final void setAnimationVisible(boolean visible) {
        animationImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds two Location objects only to use bearingTo. The provider string is just a label. The
     * result is in degrees east of true north, from -180 to 180, so a point due east gives 90.
     */
    public static float calculateBearing(UserLocationActivity activity, LatLng point1, LatLng point2) {
        Location loc1 = new Location("someLoc");
        loc1.setLatitude(point1.latitude);
        loc1.setLongitude(point1.longitude);
        Location loc2 = new Location("someLoc");
        loc2.setLatitude(point2.latitude);
        loc2.setLongitude(point2.longitude);
        return loc1.bearingTo(loc2);
    }

    /**
     * Moves the marker along one route segment at a time, linearly over 400 ms per segment. It
     * reposts itself every 16 ms on handler and, while drawing is true, extends routePolyline with
     * each frame's position.
     */
    public class RouteAnimator implements Runnable {
        public final UserLocationActivity activity = UserLocationActivity.this;
        public Marker marker;
        public final Interpolator interpolator = new LinearInterpolator();
        public int index = 0;
        public float tilt = 90;
        /**
         * Initialised when the activity object is built; reset and every segment change overwrite
         * it.
         */
        public long start = SystemClock.uptimeMillis();
        public LatLng targetPoint = null;
        public LatLng originPoint = null;
        public boolean drawing = false;

        public final LatLng getCurrentPoint() {
            return routePoints.get(index);
        }

        /**
         * Valid only while index + 1 < routePoints.size().
         */
        public final LatLng getNextPoint() {
            return routePoints.get(index + 1);
        }

        /**
         * Needs at least two route points, since it reads index 1.
         */
        public void reset() {
            start = SystemClock.uptimeMillis();
            index = 0;
            targetPoint = getNextPoint();
            originPoint = getCurrentPoint();
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - start;
            final float durationInMs = 400;

            // With LinearInterpolator, t is the elapsed fraction of 400 ms. At 200 ms, t = 0.5 and
            // the marker sits halfway between origin and target.
            double t = interpolator.getInterpolation(elapsed / durationInMs);
            // Interpolates latitude and longitude degrees directly, a straight blend rather than a
            // path along the earth's surface.
            double lat = t * targetPoint.latitude + (1 - t) * originPoint.latitude;
            double lng = t * targetPoint.longitude + (1 - t) * originPoint.longitude;
            LatLng newPosition = new LatLng(lat, lng);
            marker.setPosition(newPosition);

            if (drawing) {
                // Draw polyline using lat and lng
                List<LatLng> points;
                points = routePolyline.getPoints();
                points.add(newPosition);
                Objects.requireNonNull(points, "points must not be null");
                // Writing the extended list back with setPoints is what makes the drawn line grow
                // by one vertex per frame.
                routePolyline.setPoints(points);
            }

            // Keeps the current segment running until its full 400 ms have passed.
            if (t < 1.0) {
                // Post again 16ms later.
                handler.postDelayed(this, 16);
            } else {
                System.out.println("Move to next marker.... current = " + index +
                        " and size = " + routePoints.size());
                // imagine 5 elements -  0|1|2|3|4 currentindex must be 3 max = size -1(5-1= 4(elem4) - 1 => elem3
                if (index < routePoints.size() - 2) {
                    // Moves on to the next segment. With 5 points, segments start at index 0
                    // through 3, and at index 3 the check 3 < 3 fails so the replay ends.
                    index++;
                    targetPoint = getNextPoint();
                    originPoint = getCurrentPoint();
                    start = SystemClock.uptimeMillis();

                    LatLng currentPoint = getCurrentPoint();
                    LatLng nextPoint = getNextPoint();

                    float bearing = calculateBearing(UserLocationActivity.this, currentPoint, nextPoint);
                    Objects.requireNonNull(nextPoint, "location must not be null.");
                    // The camera leads the marker: it turns toward the segment's end point with
                    // the same 20-degree offset used in startRoute.
                    CameraUpdate loc = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(nextPoint, map.getCameraPosition().zoom,
                                    this.tilt, bearing + 20));

                    map.animateCamera(loc, 100, null);

                    // Resets the clock again just before posting, so the time spent on the camera
                    // call does not count toward the new segment.
                    start = SystemClock.uptimeMillis();

                    handler.postDelayed(animator, 16);
                } else {
                    // Ends the replay. The flag is cleared so client markers can be drawn again,
                    // the moving marker is removed and pending frames are dropped. The drawn
                    // polyline stays on the map.
                    index++;
                    animating = false;
                    animator.marker.remove();
                    handler.removeCallbacks(animator);
                }
            }
        }
    }

}
