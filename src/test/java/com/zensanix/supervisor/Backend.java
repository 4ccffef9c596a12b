/*
 * Talks directly to the Parse Server REST API, bypassing the SDK, to seed users, objects and PNG
 * files and to query or delete rows. It also provides Robolectric helpers. request is the shared
 * HTTP path for JSON calls; create, createUser, find and endSession build on it, while signInAdmin
 * and openDrawerAt set up the app state that most screen tests start from.
 */
package com.zensanix.supervisor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.navigation.Navigation;

import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test helper: makes and reads test data on the local Parse Server through its REST API with the
 * master key (the app's own settings name the server), and waits for the app's asynchronous work
 * while running the main looper.
 */
public final class Backend {
    public static final String MASTER_KEY = "supervisor-master-key";

    private Backend() {
    }

    /**
     * Paths are appended without a leading slash, so the configured URL must end with "/"; for
     * example, ".../parse/" + "classes/Clientes".
     */
    static String server() {
        return RuntimeEnvironment.getApplication().getString(R.string.parse_server_url);
    }

    public static String unique(String prefix) {
        // The first 8 characters of a random UUID, so names from separate tests do not clash on
        // the shared server.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    public static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id",
                RuntimeEnvironment.getApplication().getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        connection.setRequestProperty("Content-Type", "application/json");
        // GET and DELETE pass null and send no body.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; any status of 400 or more reads the error stream and
        // ends in IllegalStateException carrying the method, path, code and server text.
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String text = buf.toString("UTF-8");
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + code + " " + text);
        }
        // Every response handled here must be a JSON object.
        return new JSONObject(text);
    }

    /** Creates an object of the class and returns its objectId. */
    public static String create(String className, JSONObject fields) throws Exception {
        // _User rows go through the "users" endpoint, which performs sign-up; every other class
        // posts to classes/<name>.
        String path = "_User".equals(className) ? "users" : "classes/" + className;
        return request("POST", path, fields).getString("objectId");
    }

    /** Creates a user with the given password and extra fields; returns its objectId. */
    public static String createUser(String username, String password, JSONObject fields) throws Exception {
        // When fields is given, that same object is filled in, so the caller's JSONObject gains
        // username, password and email.
        JSONObject body = fields == null ? new JSONObject() : fields;
        body.put("username", username).put("password", password).put("email", username);
        return create("_User", body);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        // The where object is URL-encoded as the query constraint; for example, {"sessionToken":
        // token} matches that session.
        String path = ("_User".equals(className) ? "users" : "classes/" + className) + "?where="
                + URLEncoder.encode(where.toString(), "UTF-8");
        return request("GET", path, null).getJSONArray("results");
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        // REST encoding of a Pointer, as placed in a field value such as Clientes.Usuario.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    public static JSONObject geoPoint(double latitude, double longitude) throws Exception {
        // REST encoding of a GeoPoint with the given latitude and longitude.
        return new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude);
    }

    /** Creates a complete administrator of the zone and signs it in through the SDK. */
    public static ParseUser signInAdmin(String zone) throws Exception {
        String email = unique("adm") + "@test.com";
        createUser(email, "clave123", new JSONObject().put("Administrador", true).put("AdmCompleto", true)
                .put("Ciudad", zone).put("nombre", "Supervisor"));
        // logIn goes through the SDK, so the current user becomes this admin and the app's later
        // queries run as that admin.
        return ParseUser.logIn(email, "clave123");
    }

    /** Ends the signed-in user's session on the server, so the app's next requests fail. */
    public static void endSession() throws Exception {
        String token = ParseUser.getCurrentUser().getSessionToken();
        // The session row is found by token with the master key; if no row matches,
        // getJSONObject(0) throws JSONException.
        request("DELETE", "classes/_Session/" + find("_Session", new JSONObject().put("sessionToken", token))
                .getJSONObject(0).getString("objectId"), null);
    }

    /** Opens the home activity the app starts after login and navigates its graph to the destination. */
    public static DrawerActivity openDrawerAt(int destination) {
        // setup() drives the activity through creation to a resumed, visible state before
        // navigating.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(destination);
        // Runs the main-thread work the navigation posted, so the destination fragment exists on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Uploads a 1x1 PNG as a Parse file; returns the {"__type":"File"} reference. */
    public static JSONObject uploadPng(String name) throws Exception {
        // The ".png" suffix is added to the name; the server replies with the stored file's name
        // and url.
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + "files/" + name + ".png").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id",
                RuntimeEnvironment.getApplication().getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        connection.setRequestProperty("Content-Type", "image/png");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Fixed PNG bytes for a single pixel.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        // No status check is made here; an error status surfaces as an IOException from
        // getInputStream.
        try (InputStream in = connection.getInputStream()) {
            JSONObject file = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Adding __type lets the returned object be placed directly in a field of another
            // object.
            return file.put("__type", "File");
        }
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is tested first, so one that already holds returns without idling. The
        // deadline is checked only between rounds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round runs pending main-thread work and then sleeps 20 ms, giving background
            // Parse threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Default timeout of 15 seconds.
        waitFor(what, 15000, condition);
    }
}
