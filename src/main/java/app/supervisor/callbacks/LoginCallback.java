package app.supervisor.callbacks;

import android.view.View;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.zensanix.supervisor.LoginFragment;

/**
 * Forwards the login result to onLoginResult with the zone and view captured before the call.
 * The user and the error are passed on as received.
 */
public final class LoginCallback implements LogInCallback {
    public LoginCallback(
            LoginFragment fragment,
            String zona,
            View view
    ) {
        this.fragment = fragment;
        this.zona = zona;
        this.view = view;
    }

    @Override
    public final void done(ParseUser user, ParseException e) {
        fragment.onLoginResult(zona, view, user, e);
    }

    public final LoginFragment fragment;
    public final String zona;
    public final View view;
}
