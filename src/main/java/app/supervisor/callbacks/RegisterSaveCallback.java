/*
 * Passes the error from a Parse save (null on success) to the fragment's onSignUpResult, together
 * with the view stored at construction, so the handler can act on that view.
 */
package app.supervisor.callbacks;

import android.view.View;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.zensanix.supervisor.RegisterFragment;

public final class RegisterSaveCallback implements SaveCallback {

    public final View view;
    public final RegisterFragment fragment;

    public RegisterSaveCallback(RegisterFragment registerFragment, View view) {
        this.fragment = registerFragment;
        this.view = view;
    }

    @Override
    public final void done(ParseException e) {
        fragment.onSignUpResult(view, e);
    }
}
