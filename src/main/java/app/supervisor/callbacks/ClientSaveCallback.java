/*
 * Holds the three input fields and the dialog from a client form until a Parse save finishes. It
 * then passes them, with the error as received, to the activity's onSaveResult.
 */
package app.supervisor.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.zensanix.supervisor.ClientesSingle;

public final class ClientSaveCallback implements SaveCallback {
    public ClientSaveCallback(
            ClientesSingle activity,
            EditText nameField,
            EditText addressField,
            EditText phoneField,
            DialogInterface dialog
    ) {
        this.activity = activity;
        this.nameField = nameField;
        this.addressField = addressField;
        this.phoneField = phoneField;
        this.dialog = dialog;
    }

    public final ClientesSingle activity;
    public final EditText nameField;
    public final EditText addressField;
    public final EditText phoneField;
    public final DialogInterface dialog;

    @Override
    public final void done(ParseException e) {
        // The callback does nothing with the fields or the dialog itself; reading the fields or
        // closing the dialog is left to onSaveResult.
        activity.onSaveResult(
                nameField,
                addressField,
                phoneField,
                dialog,
                e
        );
    }
}
