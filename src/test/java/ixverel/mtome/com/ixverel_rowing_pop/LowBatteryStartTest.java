/*
 * Starts the main screen as a stored member with a registered sensor, sets the phone battery to 10
 * and presses start twice. The low-battery warning must come first, and its OK must still lead
 * into the sensor search: the progress dialog shows the on-module message and an LE scan callback
 * is registered on the adapter.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import rowing.stub.sensor.StrokeSensor;

/** The session's start on a low phone battery: a warning first, whose OK still searches for the sensor. */
public class LowBatteryStartTest extends BluetoothAppTest {

    @Test
    public void aLowPhoneBatteryWarnsAndOkStillSearches() throws Exception {
        startMainAsMember();
        registerSensor(new StrokeSensor(SENSOR_NAME, KNOWN_MAC), KNOWN_MAC, 10);
        phoneBattery(10);

        pressStartTwice();
        assertEquals(main.getString(R.string.low_battery_warning), basicDialogMessage());
        shownDialogWith(R.id.ibtn_dialog_basic_ok).findViewById(R.id.ibtn_dialog_basic_ok).performClick();
        idle(10);

        assertEquals(main.getString(R.string.on_module), progressMessage());
        assertFalse("scanning", shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }
}
