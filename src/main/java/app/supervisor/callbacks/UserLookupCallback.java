/*
 * Both done overloads cast the fetched object to ParseUser before handleResult, which calls the
 * receiver's showNotification. A null result passes the casts, so a failed lookup still reaches
 * showNotification with a null user and the error. A non-null result that is not a ParseUser makes
 * the cast throw ClassCastException instead.
 */
package app.supervisor.callbacks;

import android.content.Context;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zensanix.supervisor.PushNotificactionReciever;

/**
 * Hands the looked-up user and any error to showNotification with the context and title fixed
 * at construction.
 */
public final class UserLookupCallback implements GetCallback {
    public final Context context;
    public final PushNotificactionReciever receiver;
    public final String title;

    public UserLookupCallback(PushNotificactionReciever receiver, Context context, String title) {
        this.receiver = receiver;
        this.context = context;
        this.title = title;
    }

    public final void handleResult(ParseObject result, ParseException ex) {
        receiver.showNotification(context, title, (ParseUser) result, ex);
    }

    @Override
    public final void done(Object object, Throwable throwable) {
        // The raw overload also casts the throwable to ParseException, so any other throwable type
        // fails the cast here.
        handleResult((ParseUser) object, (ParseException) throwable);
    }

    public final void done(ParseObject object, ParseException e) {
        handleResult((ParseUser) object, e);
    }
}
