/*
 * Sets up drawer navigation and keeps the header's Estado switch in step with the current user's
 * Estado objects in the local datastore. onCreate starts a background query for the first match;
 * onSwitchObjectFetched shows that value and only then attaches the change listener. Each toggle
 * queries again, and onFindResult pins the new value on every match and publishes it to the
 * activity-scoped VisitStatusViewModel.
 */
package com.zensanix.supervisor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.supervisor.callbacks.DrawerFindCallback;
import app.supervisor.callbacks.SwitchStateCallback;
import app.viewmodel.VisitStatusViewModel;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * Home after login: a drawer over the mobile_navigation graph, with the user's Estado switch in
 * its header. The view models RegistroActividadesFragment scopes to the activity live here.
 */
public class DrawerActivity extends AppCompatActivity {

    public NavController navController;
    public AppBarConfiguration appBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navView = findViewById(R.id.nav_view);
        // The fragment in nav_host_fragment must be a NavHostFragment; anything else fails here
        // with ClassCastException.
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHost.getNavController();
        // The drawer's items are the top-level destinations
        appBarConfiguration = new AppBarConfiguration.Builder(navView.getMenu())
                .setDrawerLayout(drawer)
                .build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        // The switch shows the local Estado of the user
        SwitchMaterial switchEstado = navView.getHeaderView(0).findViewById(R.id.switchEstado);
        queryEstado().getFirstInBackground(new SwitchStateCallback(this, switchEstado));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The navigation graph handles Up first; the activity's default handling runs only when
        // the graph has nothing to pop.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    /**
     * A fresh query is built each time, limited to the local datastore and the current user, so
     * reading the state never contacts the server.
     */
    private ParseQuery<ParseObject> queryEstado() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Estado");
        query.fromLocalDatastore();
        query.whereEqualTo("User", ParseUser.getCurrentUser());
        return query;
    }

    public void onSwitchObjectFetched(SwitchMaterial switchEstado, ParseObject estado, ParseException e) {
        // On an error or a missing object the switch keeps its layout state, but the listener is
        // attached anyway so toggling still works.
        if (e == null && estado != null) {
            switchEstado.setChecked(estado.getBoolean("activo"));
        }
        // Listening starts after the stored state is shown, so showing it stores nothing
        switchEstado.setOnCheckedChangeListener((buttonView, isChecked) ->
                queryEstado().findInBackground(new DrawerFindCallback(this, isChecked)));
    }

    /**
     * On an error, nothing is pinned and the view model is not told. An empty list still publishes
     * the new value.
     */
    public void onFindResult(boolean activo, List list, ParseException e) {
        if (e == null) {
            for (Object found : list) {
                ParseObject estado = (ParseObject) found;
                estado.put("activo", activo);
                // Pinning writes only the local copy; nothing here saves the change to the server.
                estado.pinInBackground();
            }
            // ViewModelProvider(this) scopes the model to the activity, so fragments asking with
            // the activity get this same instance.
            new ViewModelProvider(this).get(VisitStatusViewModel.class).setActive(activo);
        }
    }
}
