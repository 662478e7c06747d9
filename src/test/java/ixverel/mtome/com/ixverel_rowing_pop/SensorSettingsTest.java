/*
 * Registers a sensor with a gyro reading, opens the settings page from the module area and lets
 * the connect chain run, checking the frames it writes. It then builds SettingActivity from the
 * captured intent. There it changes the type, runs the gyro calibration and starts and stops a
 * count test, each time waiting for the stored value or the shown count. commands and written list
 * what the stub sensor received, in order.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;
import ixverel.mtome.com.ixverel_rowing_pop.activity.SettingActivity;
import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import rowing.stub.sensor.StrokeSensor;

/** Sensor settings: module area, settings, connect chain, then type, gyro calibration and count test. */
public class SensorSettingsTest extends BluetoothAppTest {

    @Test
    public void settingsConnectThenChangeTypeCalibrateAndCount() throws Exception {
        startMainAsMember();
        StrokeSensor sensor = new StrokeSensor(SENSOR_NAME, KNOWN_MAC);
        registerSensor(sensor, KNOWN_MAC, 10);
        // These three values must come back as GYRO_X, GYRO_Y and GYRO_Z after the calibration
        // click.
        sensor.setGyro(12, 345, 6789);

        main.findViewById(R.id.ll_module_btn).performClick();
        main.findViewById(R.id.ibtn_sensor_setting_page).performClick();
        sensor.advertise();
        idleUntil("SettingActivity started", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // init, type (the stored 4), acc needed?, the server's calibration 120 -340 16250 in three parts
        assertEquals(List.of(0x22, 0x21, 0x2e, 0x33, 0x34, 0x35), commands(sensor));
        // Each frame is 2, a high byte, a low byte, the command and 3; type 4 goes as 0x0004.
        assertArrayEquals(new byte[] {2, 0, 4, 0x21, 3}, sensor.written().get(1));
        assertArrayEquals(new byte[] {2, 0, 120, 0x33, 3}, sensor.written().get(3));
        // -340 goes as its 16-bit two's complement 0xFEAC (65536 - 340 = 65196), and 16250 on the
        // next line as 0x3F7A (63 x 256 + 122).
        assertArrayEquals(new byte[] {2, (byte) 0xfe, (byte) 0xac, 0x34, 3}, sensor.written().get(4));
        assertArrayEquals(new byte[] {2, 0x3f, 0x7a, 0x35, 3}, sensor.written().get(5));

        mainController.pause().stop(); // SettingActivity comes to the front
        // Built from the intent that main started, so it receives whatever main put into that
        // intent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        settings.findViewById(R.id.btn_type_2_btn).performClick();
        // The new type is written as a further 0x21 frame after the six frames from the connect.
        idleUntil("type 2 stored", () -> "2".equals(stored("MODULE_TYPE")));
        assertArrayEquals(new byte[] {2, 0, 2, 0x21, 3}, sensor.written().get(6));

        settings.findViewById(R.id.btn_calibration_setting).performClick();
        idleUntil("gyro stored", () -> "6789".equals(stored("GYRO_Z")));
        assertEquals("12", stored("GYRO_X"));
        assertEquals("345", stored("GYRO_Y"));

        TextView countView = settings.findViewById(R.id.tv_count_view);
        settings.findViewById(R.id.btn_count_test).performClick();
        idleUntil("count test started", () -> "0".equals(countView.getText().toString()));
        assertTrue(sensor.isCounting());
        sensor.row(5, 1500);
        idleUntil("count shown", () -> "5".equals(countView.getText().toString()));

        settings.findViewById(R.id.btn_count_test).performClick();
        idleUntil("count test stopped", () -> "Ready".equals(countView.getText().toString()));
        assertFalse(sensor.isCounting());
        // After the connect frames come one command each for the type, calibration and two
        // count-test clicks, in click order.
        assertEquals(List.of(0x22, 0x21, 0x2e, 0x33, 0x34, 0x35, 0x21, 0x27, 0x23, 0x24), commands(sensor));
    }

    /**
     * Reads the named column from the first row of the sensor info table.
     */
    private static String stored(String column) {
        try (Cursor c = DataController.getDataController(app()).getSensorInfo()) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }
}
