/*
 * Builds MainActivity through its full lifecycle under Robolectric and dumps its visible view tree
 * to standard output twice. The first dump is taken right after setup; the second comes after the
 * paused main looper's clock has moved on 1500 ms, so delayed work posted by the splash has run.
 * The recursive printer walks depth first and adds two spaces of indent per level.
 */
package com.zensanix.supervisor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's run command: launches MainActivity under Robolectric (the host) against the local
 * backend and prints what its screens hold: the splash, then the screen it moves on to.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== First screen (splash):");
        print(activity.getWindow().getDecorView(), "  ");
        // Advances the paused main looper's virtual clock by 1500 ms and runs every task posted
        // with a delay up to that point. Without this step those tasks stay queued and the second
        // dump sees the same screen as the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("== After the splash:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view (INVISIBLE or GONE) is skipped along with its whole subtree. Children of a
        // hidden layout never print, even when they are themselves marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName is only called for positive ids. NO_ID is -1, so an unnamed view
        // gets an empty name instead of a lookup.
        String name = view.getId() != View.NO_ID && view.getId() > 0
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : "";
        // A view with neither an id name nor text prints no line, but its children still print one
        // level deeper. Wrapper layouts therefore show up only as extra indentation.
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
