package com.garrevio.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrevio.stubs.backend.BackendServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in on the app's port, and waiting for the app's async work. */
public final class TestSupport {
    private static BackendServer backend;

    private TestSupport() {
    }

    /** A backend stand-in with fresh data on the port the app's base_url names. */
    public static BackendServer startBackend() {
        if (backend != null) backend.stop();
        backend = BackendServer.start(18080);
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
