package com.garrevio.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrevio.stubs.backend.BackendServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in on the app's port, and waiting for the app's async work. */
public final class TestSupport {
    /** Robolectric loads this class anew in each sandbox, so the running stand-in is found through the JVM's properties. */
    private static final String RUNNING_BACKEND = "whitelabel.test.backend.stop";

    private TestSupport() {
    }

    /** A backend stand-in with fresh data on the port the app's base_url names. */
    public static BackendServer startBackend() {
        Object stopRunning = System.getProperties().get(RUNNING_BACKEND);
        if (stopRunning instanceof Runnable) ((Runnable) stopRunning).run();
        BackendServer backend = BackendServer.start(18080);
        System.getProperties().put(RUNNING_BACKEND, (Runnable) backend::stop);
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
