package com.lanletia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanletia.models.User;
import com.lanletia.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the stand-in backend of this JVM, waiting for network callbacks, and a few steps
 * several tests share.
 */
public final class TestBackend {

    private static StandInServer server;

    private TestBackend() {
    }

    /**
     * The stand-in server, started on first use. Each call points lanletia.backend at it, so call
     * it before the app's RetrofitRequest is built (e.g. in @Before). One per Robolectric sandbox
     * (in practice per JVM; a test with its own @Config shadows gets its own sandbox).
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("lanletia.backend", server.url());
        return server;
    }

    /**
     * Lets the ending test's calls still on their way finish and runs their callbacks, so that
     * none lands in the next test (whose set-up runs the main looper before its app exists). A
     * callback may start further calls, so rounds go on (three at least) until one finds nothing to run.
     */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            long end = System.currentTimeMillis() + 5000;
            while (server != null && !server.isIdle() && System.currentTimeMillis() < end) {
                sleep(10);
            }
            sleep(100);
            if (i >= 2 && shadowOf(Looper.getMainLooper()).isIdle() && (server == null || server.isIdle())) {
                return;
            }
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // a callback whose screen the test has left
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the main looper (where network callbacks arrive) until the condition holds or 15 s
     * pass; returns the condition's last value.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean holds = condition.getAsBoolean();
            if (holds || System.currentTimeMillis() > end) {
                return holds;
            }
            sleep(10);
        }
    }

    /**
     * As {@link #waitFor(BooleanSupplier)}, but each pass also moves the main looper's clock by
     * step (running what is posted with a delay) before checking the condition.
     */
    public static boolean waitFor(Duration step, BooleanSupplier condition) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return condition.getAsBoolean();
        });
    }

    /**
     * A user who signed up before: Ann Lee (ann@x.test, phone 555) with this id, stored on the
     * device and known to the server. Returns the id.
     */
    public static String storeUser(String id) {
        User user = new User();
        user.setUserID(id);
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail("ann@x.test");
        user.setPhone("555");
        AppController.getInstance().getDBAccess().storeUser(user);
        server().users.put(id, new HashMap<>(Map.of("email", "ann@x.test")));
        return id;
    }

    /** Takes the device offline (no active network). */
    public static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Taps a toolbar's navigation (up) button. */
    public static void pressUp(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }
}
