// Stand-in for an unidentified runtime-permission helper library (its real name is unknown);
// written from its calls in ClientesSingle and PlacePickerActivity.
package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {

    /** Request code used for the permission asked through this helper. */
    public static final int REQUEST_CODE = 1;

    /** The permissions of the last request and whether each was granted (null until answered). */
    public String[] permissions;
    public int[] results;

    /** Asks the user for one runtime permission; the answer reaches the activity's onRequestPermissionsResult. */
    public void requestPermission(Activity activity, String permission) {
        permissions = new String[]{permission};
        results = null;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /** Receives the activity's onRequestPermissionsResult; keeps the answer to this helper's request. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            this.permissions = permissions;
            this.results = grantResults;
        }
    }
}
