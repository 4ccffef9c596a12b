package app.supervisor.callbacks;

import android.content.Context;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zensanix.supervisor.PushNotificactionReciever;

/**
 * Hands the looked-up user and any error to showNotification with the context and username fixed
 * at construction.
 */
public final class UserLookupCallback implements GetCallback {
    public final Context context;
    public final PushNotificactionReciever receiver;
    public final String username;

    public UserLookupCallback(PushNotificactionReciever receiver, Context context, String username) {
        this.receiver = receiver;
        this.context = context;
        this.username = username;
    }

    public final void handleResult(ParseObject result, ParseException ex) {
        receiver.showNotification(context, username, (ParseUser) result, ex);
    }

    @Override
    public final void done(Object object, Throwable throwable) {
        // The result is cast to ParseUser, so any other ParseObject type fails with
        // ClassCastException.
        handleResult((ParseUser) object, (ParseException) throwable);
    }

    public final void done(ParseObject object, ParseException e) {
        handleResult((ParseUser) object, e);
    }
}
