/*
 * Turns the system's answer to a permission request into exactly one PermissionCallback call. It
 * reports granted when every result is granted, blocked when some denied permission has no
 * rationale left to show, and denied otherwise.
 */
package app.permission.fragment;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import permission.fragment.PermissionCallback;

/**
 * Activity counterpart of permission.fragment.PermissionFragment. A subclass stores the
 * permissions and the callback, requests them with code 999, and the result of that request is
 * reported to the callback.
 */
public class PermissionActivity extends AppCompatActivity {
    protected static final int PERMISSION_REQUEST_CODE = 999;

    public String[] permissions;
    public PermissionCallback permissionCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no callback set, are ignored, so nothing is
        // reported twice or to a null callback.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        // An empty result means the request was interrupted, which counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // With an empty grantResults, granted stays false and the rationale loop runs zero times,
        // so the outcome is onPermissionDenied.
        if (granted) {
            permissionCallback.onPermissionGranted();
            return;
        }
        // A denied permission the system no longer explains was denied for good.
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                permissionCallback.onPermissionBlocked();
                return;
            }
        }
        permissionCallback.onPermissionDenied();
    }
}
