package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the app's tests. The app's threads post to the main looper from the
 * background, so the tests let app time pass along with real time until what they wait for
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static IxveRelRowingPopApplication app() {
        return (IxveRelRowingPopApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets app time and real time pass together until the condition holds; fails after 30 s. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            idle(10);
        }
    }

    /** Lets app time and real time pass together for the given milliseconds, in 10 ms steps. */
    protected static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
