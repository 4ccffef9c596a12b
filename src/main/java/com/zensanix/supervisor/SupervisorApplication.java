/*
 * Runs once per process before any activity, so Parse, with its local datastore, is ready before
 * the first query or pin. Any screen that uses the datastore relies on this.
 */
package com.zensanix.supervisor;

import android.app.Application;

import com.parse.Parse;

/**
 * Initialises Parse, with the local datastore, from the settings in the string resources.
 */
public class SupervisorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
