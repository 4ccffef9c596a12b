/*
 * Asks the system for runtime permissions from inside a fragment and reports the outcome to a
 * PermissionCallback. requestMissingPermissions stores the callback and skips permissions already
 * held. It then either reports success at once or issues one request for the rest.
 * onRequestPermissionsResult later reads the stored callback to report granted, denied or blocked.
 * hasAllPermissions and openAppSettings stand alone and touch no fields.
 */
package permission.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PermissionFragment extends Fragment {
    /**
     * Matched in onRequestPermissionsResult; results that arrive with any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 999;

    /**
     * Replaced on every requestMissingPermissions call, so the last caller's callback receives the
     * next result. A fresh instance starts with null and then reports nothing.
     */
    public PermissionCallback callback;
    public String[] permissions;

    public void requestMissingPermissions(String[] permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;
        ArrayList<String> permsToRequest = new ArrayList<>();
        int i = 0;
        while (i < permissions.length) {
            boolean granted = ContextCompat.checkSelfPermission(getActivity(), permissions[i]) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                permsToRequest.add(permissions[i]);
            }
            i++;
        }
        // An empty input array also lands here, so the callback hears onPermissionGranted
        // synchronously, with no system dialog.
        if (permsToRequest.isEmpty()) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
        } else {
            String[] requestableArray = permsToRequest.toArray(new String[permsToRequest.size()]);

            // A request needs a host activity, so a detached fragment throws instead of
            // requesting.
            // Only codes that fit in the low 16 bits are accepted, and 999 does.
            requestPermissions(requestableArray, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Uses &= rather than an early return, so every permission is checked; with an empty array the
     * result stays true.
     */
    public boolean hasAllPermissions(Context context, String[] perms) {
        boolean permGranted = true;
        for (String perm : perms) {
            permGranted &= ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
        }
        return permGranted;
    }

    public void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        // Fragment.startActivity goes through the host, so this needs the fragment attached. The
        // package: URI points the settings screen at this app.
        startActivity(intent);
    }

    /**
     * Same as setRetainInstance(false): the instance is not retained.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                List<String> deniedPermissions = new LinkedList<>();
                // Because granted starts from grantResults.length > 0, an empty result counts as
                // not granted. The denied list then stays empty, so the flow below reaches
                // onPermissionDenied.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= grantResults.length > 0 && result == PackageManager.PERMISSION_GRANTED;
                }
                // The permissions parameter shadows the field, so denials are matched against the
                // names actually requested, which are only the ones found not granted. Example:
                // results {GRANTED, DENIED} make granted false and put the second name in the
                // list.
                for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (callback != null) {
                    if (granted) {
                        callback.onPermissionGranted();
                    } else {
                        // The first denied permission that needs no rationale, or any denied
                        // permission while detached, reports permanent denial and ends the method.
                        // onPermissionDenied is called only if every denied permission may still
                        // be asked again.
                        for (String perm : deniedPermissions) {
                            if (!shouldShowRequestPermissionRationale(perm)) {
                                callback.onPermissionBlocked();
                                return;
                            }
                        }
                        callback.onPermissionDenied();
                    }
                }
                break;
            }
        }
    }

}
