/*
 * Three exclusive outcomes; PermissionActivity calls exactly one per matching result.
 * onPermissionDenied means the permission may still be asked for again.
 */
package permission.fragment;

/**
 * Outcome of a runtime permission request made through PermissionFragment or PermissionActivity.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();

    /**
     * Denied for good: the system will not ask again, only the app settings can grant it.
     */
    void onPermissionBlocked();
}
