/*
 * Returns a fetched ParseObject to DrawerActivity together with the SwitchMaterial it concerns, so
 * onSwitchObjectFetched knows which switch the result belongs to. Both done overloads end in
 * deliverObject, and the switch reference is fixed when the callback is built.
 */
package app.supervisor.callbacks;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zensanix.supervisor.DrawerActivity;

public final class SwitchStateCallback implements GetCallback {
    public SwitchStateCallback(
            DrawerActivity activity,
            SwitchMaterial switchView
    ) {
        this.activity = activity;
        this.switchView = switchView;
    }

    public final DrawerActivity activity;
    public final SwitchMaterial switchView;

    @Override
    public final void done(Object result, Throwable throwable) {
        // The raw overload casts untyped arguments; null survives the casts, while a wrong type
        // throws ClassCastException.
        deliverObject(
                (ParseObject) result,
                (ParseException) throwable
        );
    }

    public final void done(ParseObject result, ParseException e) {
        deliverObject(result, e);
    }

    public final void deliverObject(ParseObject result, ParseException e) {
        activity.onSwitchObjectFetched(switchView, result, e);
    }
}
