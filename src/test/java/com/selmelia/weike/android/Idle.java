package com.selmelia.weike.android;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper (and its clock) until a condition holds (background work such as AsyncTasks runs on real threads). */
public final class Idle {

    private Idle() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        if (!until(condition, 15000)) {
            fail("timed out waiting");
        }
    }

    /** Waits at most the given milliseconds; tells whether the condition holds. */
    public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
