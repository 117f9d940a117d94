/*
 * Builds MainActivityV4 under Robolectric after TestBackend.server() has pointed the app at the
 * local server. It then re-reads every visible text on screen until one starts with the _welcome
 * string. Whatever the outcome, it prints the texts it found before asserting.
 */
package com.lanletia;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as README.md tells: the stand-in backend, then MainActivityV4 in Robolectric; it
 * prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void dashboardShowsItsGreeting() {
        // This must run before the activity is built, because server() sets lanletia.backend,
        // which the app reads when it builds its request client.
        TestBackend.server();
        MainActivityV4 activity = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        String welcome = activity.getString(R.string._welcome);
        List<String> texts = new ArrayList<>();
        // Each pass runs the main looper, clears the list and walks the views again. The printed
        // texts therefore come from the last pass, whether the greeting appeared or the 15 s ran
        // out.
        boolean greeted = TestBackend.waitFor(() -> {
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
            return texts.stream().anyMatch(text -> text.startsWith(welcome));
        });
        System.out.println("MainActivityV4 shows:\n  " + String.join("\n  ", texts));
        assertTrue(greeted);
    }

    /**
     * This is a depth-first walk. A view that is GONE or INVISIBLE is skipped together with its
     * whole subtree, and a TextView with empty text adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
