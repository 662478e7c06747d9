/*
 * Registers a sensor that never advertises, presses start and confirms the keyword dialog, so the
 * search starts and shows the on-module message. After 14 s of main looper time no
 * sensor_not_found toast may have appeared. By 16 s it must have appeared, and the search dialog
 * must be closed.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import rowing.stub.sensor.StrokeSensor;

/** The connect chain's first stage: a registered sensor that is not around is reported after 15 s. */
public class SensorNotFoundTest extends BluetoothAppTest {

    @Test
    public void aSensorThatIsNotAroundIsReportedAfterFifteenSeconds() throws Exception {
        startMainAsMember();
        registerSensor(new StrokeSensor(SENSOR_NAME, KNOWN_MAC), KNOWN_MAC, 10);

        pressStartTwice();
        keywordDialog().findViewById(R.id.ibtn_dialog_keyword_ok).performClick();
        idle(10);
        assertEquals(main.getString(R.string.on_module), progressMessage());

        String notFound = main.getString(R.string.sensor_not_found);
        // Together with the next 2 s, this pins the search timeout between 14 and 16 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(ShadowToast.showedToast(notFound));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.showedToast(notFound));
        assertNull("the search dialog is closed", progressMessage());
    }
}
