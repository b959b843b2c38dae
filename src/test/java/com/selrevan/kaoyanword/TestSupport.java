package com.selrevan.kaoyanword;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the backend replacement (stubs/backend) and waits for the app's
 * background work, whose results come back through the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startBackend() {
        backend.BackendServer.start();
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work; false after
     * ten seconds.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
