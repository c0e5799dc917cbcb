/*
 * Polls a condition for up to 20000 ms. Each round first drains the main looper so callbacks
 * posted from background threads have run, then checks the condition, and sleeps 10 ms before the
 * next round. When time runs out the test fails with "timed out".
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while background work (tasks, HTTP) goes on. */
public final class Idle {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
