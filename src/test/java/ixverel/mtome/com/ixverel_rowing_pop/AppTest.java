package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.gun0912.tedpermission.TedPermissionActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** Starts LoginActivity, with no permission held, and waits as {@link #loginForm} does. */
    protected static LoginActivity startLogin() {
        return loginForm(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** Waits for the login form and the permission request that follows it while nothing is held. */
    protected static LoginActivity loginForm(LoginActivity login) {
        idleUntil("the login form", () -> login.findViewById(R.id.ll_user_login_layout).getVisibility() == View.VISIBLE);
        assertEquals(TedPermissionActivity.class.getName(), nextStarted(login, "the permission request").getComponent().getClassName());
        return login;
    }

    /** Posts to the stub server as the outside party, e.g. a member who joined, and checks it took it. */
    protected static void serverPost(String api, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://www.server.example:3743/vr_rowing_pop/" + api).openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(api + " answered " + answer, answer.contains("SUCCESS"));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted(Activity activity, String what) {
        Intent[] next = new Intent[1];
        idleUntil(what, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
