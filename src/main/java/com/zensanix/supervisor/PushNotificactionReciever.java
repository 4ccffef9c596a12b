/*
 * Turns Parse push broadcasts into notifications about a user. onPushReceive parses the Parse
 * payload and, for a receive action with an alert, starts a background lookup of the user id found
 * under "user", passing this receiver and the alert text to a UserLookupCallback. showNotification
 * builds a pending intent that opens UserLocationActivity with that user and loads the user's
 * "foto" as a circular bitmap into a NotificationImageTarget, which also receives the title and
 * intent.
 */
package com.zensanix.supervisor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.supervisor.callbacks.NotificationImageTarget;
import app.supervisor.callbacks.UserLookupCallback;

import com.parse.ParseException;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receptor de notificaciones push de Parse.
 */

public class PushNotificactionReciever extends ParsePushBroadcastReceiver {

    public final void fetchUserAndNotify(Context context, String title, String userId) {

        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();

        // The callback gets this receiver, the context and the title, since the query result
        // arrives after this method returns.
        final UserLookupCallback userCallback = new UserLookupCallback(this, context, title);

        userQuery.getInBackground(userId, userCallback);

    }

    public void showNotification(Context context,
                                 String title, ParseUser user, ParseException error) {

        // A failed lookup produces no notification.
        if (error == null) {

            Intent intent = new Intent(context, UserLocationActivity.class);
            intent.putExtra("usuario", user);

            // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TASK
            // replaces any existing task stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // UPDATE_CURRENT puts this user's extras into a pending intent left from an earlier push.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            RequestBuilder<Bitmap> imageRequest = Glide.with(context)
                    .asBitmap()
                    .circleCrop();
            // A user without a "foto" file gets the notification without the large icon.
            if (user.getParseFile("foto") == null) {
                new NotificationImageTarget(this, context, title, pendingIntent).onResourceReady(null, null);
                return;
            }
            imageRequest
                    .load(Objects.requireNonNull(user.getParseFile("foto")).getUrl());
            imageRequest.into(new NotificationImageTarget(this, context, title, pendingIntent));

        }
    }

    /**
     * super.onPushReceive is not called, so Parse's default notification is not built for these
     * pushes.
     */
    @Override
    public void onPushReceive(Context context, Intent intent) {

        String action = intent.getAction();

        try {
            // Parse delivers the push body as a JSON string in the com.parse.Data extra.
            JSONObject json =
                    new JSONObject(
                            Objects.requireNonNull(
                                    Objects.requireNonNull(intent.getExtras()).getString("com.parse.Data")));

            if (action != null && action.equalsIgnoreCase("com.parse.push.intent.RECEIVE")) {

                // Only payloads with an alert are handled, and the alert becomes the title; a
                // missing user key throws a JSONException that is only logged.
                if (json.has("alert")) {
                    fetchUserAndNotify(
                            context,
                            json.getString("alert"),
                            json.getString("user"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
