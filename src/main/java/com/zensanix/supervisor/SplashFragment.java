/*
 * Shows a splash logo that fades in, then routes after a one-second delay. A user with AdmCompleto
 * set goes to DrawerActivity and the host activity finishes; a user without it goes to
 * registration; with no current user, the login screen opens. The action bar is hidden while this
 * screen is resumed and shown again on stop.
 */
package com.zensanix.supervisor;

import androidx.navigation.Navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Objects;

public class SplashFragment extends Fragment {
    /**
     * The routing, made in onCreateView; onResume posts it with its delay and onStop cancels it,
     * so it never runs while the screen is stopped or gone.
     */
    public final Handler handler = new Handler();
    public Runnable route;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup parentView, @Nullable Bundle savedInstance) {
        View rootView = layoutInflater.inflate(R.layout.fragment_splash, parentView, false);
        Context context = rootView.getContext();
        ImageView imageView = rootView.findViewById(R.id.logo);
        // Opacity goes from 0 to 1 over 800 ms, slowing down toward the end.
        Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(800L);
        imageView.setAnimation(alphaAnimation);
        route = () -> {
            ParseObject user = ParseUser.getCurrentUser();
            if (user != null) {
                // Finishing the host after starting DrawerActivity means Back does not return to
                // the splash.
                if (user.getBoolean("AdmCompleto")) {
                    startActivity(new Intent(context, DrawerActivity.class));
                    requireActivity().finish();
                } else {
                    Navigation.findNavController(rootView).navigate(R.id.action_splashFragment_to_registerFragment);
                }
            } else {
                Navigation.findNavController(rootView).navigate(R.id.action_splashFragment_to_loginFragment);
            }
        };
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast throws if the host is not an AppCompatActivity, and requireNonNull throws if
        // getSupportActionBar() returns null.
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).hide();
        // Removing first keeps only one routing pending, even if onResume runs again before it
        // fires.
        handler.removeCallbacks(route);
        handler.postDelayed(route, 1000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(route);
        // Restores the action bar hidden in onResume, so screens shown next in the same activity
        // have it.
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).show();
    }
}
