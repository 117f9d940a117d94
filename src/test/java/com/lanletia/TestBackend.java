package com.lanletia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanletia.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in backend of this JVM and waiting for network callbacks. */
public final class TestBackend {

    private static StandInServer server;
    private static Object settledFor;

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
        } else if (settledFor != RuntimeEnvironment.getApplication()) {
            settle();
        }
        settledFor = RuntimeEnvironment.getApplication();
        System.setProperty("lanletia.backend", server.url());
        return server;
    }

    /**
     * Lets the previous test's calls still on their way finish, and runs their callbacks, whose
     * screens are gone, before this test starts.
     */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            long end = System.currentTimeMillis() + 5000;
            while (!server.isIdle() && System.currentTimeMillis() < end) {
                sleep(10);
            }
            sleep(100);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // a stale callback of the previous test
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
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            sleep(10);
        }
    }
}
