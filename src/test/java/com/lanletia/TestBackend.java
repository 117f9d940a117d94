package com.lanletia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanletia.standin.StandInServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in backend of this JVM and waiting for network callbacks. */
public final class TestBackend {

    private static StandInServer server;

    private TestBackend() {
    }

    /**
     * The one stand-in server of the JVM, started on first use; it sets lanletia.backend, so call
     * it before the app's RetrofitRequest is built (e.g. in @Before).
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lanletia.backend", server.url());
        }
        return server;
    }

    /**
     * Runs the main looper (where network callbacks arrive) until the condition holds or 5 s
     * pass; returns the condition's last value.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }
}
