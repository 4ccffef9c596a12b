package app.supervisor.callbacks;

import android.os.Handler;

import c.f.a.b.h.b_2;

import com.zensanix.supervisor.UserLocationActivity;

public class CameraCallback implements b_2.a_2 {
    public final UserLocationActivity.RouteAnimator owner;

    public CameraCallback(UserLocationActivity.RouteAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void b() {
        System.out.println("finished camera");
        // Resets the animator and posts it to run again on the current thread's looper.
        this.owner.activity.animator.reset();
        Handler handler = new Handler();
        handler.post(this.owner.activity.animator);
    }

    @Override
    public void a() {
        System.out.println("cancelling camera");
    }
}
