/*
 * When a map camera animation finishes, this resets the owning activity's animator and posts it
 * again, which restarts the route animation. A cancelled camera animation only logs and does not
 * restart it.
 */
package app.supervisor.callbacks;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;

import com.zensanix.supervisor.UserLocationActivity;

public class CameraCallback implements GoogleMap.CancelableCallback {
    public final UserLocationActivity.RouteAnimator owner;

    public CameraCallback(UserLocationActivity.RouteAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        System.out.println("finished camera");
        this.owner.activity.animator.reset();
        // A Handler built with no arguments uses the calling thread's Looper, so the animator runs
        // on the thread that delivered onFinish.
        Handler handler = new Handler();
        handler.post(this.owner.activity.animator);
    }

    @Override
    public void onCancel() {
        System.out.println("cancelling camera");
    }
}
