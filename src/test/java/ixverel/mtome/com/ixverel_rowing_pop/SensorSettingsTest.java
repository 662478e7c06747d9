package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.SettingActivity;
import ixverel.mtome.com.ixverel_rowing_pop.bluetooth.BluetoothLeService;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rowing.stub.sensor.StrokeSensor;

/** J13 Sensor settings: module area, settings, connect chain, then type, gyro calibration and count test. */
@RunWith(RobolectricTestRunner.class)
public class SensorSettingsTest {
    private static final String NAME = "M2ME-ROW";
    private static final String MAC = "C4:7C:8D:6A:12:34";

    private final IxveRelRowingPopApplication app = (IxveRelRowingPopApplication) RuntimeEnvironment.getApplication();
    private final StrokeSensor sensor = new StrokeSensor(NAME, MAC);

    @Test
    public void settingsConnectThenChangeTypeCalibrateAndCount() {
        hostWithBluetooth();
        app.setUserData("user_id", "rower1");
        app.setUserData("user_weight", "70");
        DataController.getDataController(app).insertDBList(NAME, MAC, 4, "1", "2", "3");
        sensor.setGyro(12, 345, 6789);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_module_btn).performClick();
        main.findViewById(R.id.ibtn_sensor_setting_page).performClick();
        sensor.advertise();
        waitFor("SettingActivity started", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // init, type (the stored 4), acc needed?, acc data in three parts
        assertEquals(List.of(0x22, 0x21, 0x2e, 0x33, 0x34, 0x35), commands());
        assertArrayEquals(new byte[] {2, 0, 4, 0x21, 3}, sensor.written().get(1));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        settings.findViewById(R.id.btn_type_2_btn).performClick();
        waitFor("type 2 stored", () -> "2".equals(stored("MODULE_TYPE")));
        assertArrayEquals(new byte[] {2, 0, 2, 0x21, 3}, sensor.written().get(6));

        settings.findViewById(R.id.btn_calibration_setting).performClick();
        waitFor("gyro stored", () -> "6789".equals(stored("GYRO_Z")));
        assertEquals("12", stored("GYRO_X"));
        assertEquals("345", stored("GYRO_Y"));

        TextView countView = settings.findViewById(R.id.tv_count_view);
        settings.findViewById(R.id.btn_count_test).performClick();
        waitFor("count test started", () -> "0".equals(countView.getText().toString()));
        assertTrue(sensor.isCounting());
        sensor.row(5, 1500);
        waitFor("count shown", () -> "5".equals(countView.getText().toString()));
        assertEquals(10, sensor.count());

        settings.findViewById(R.id.btn_count_test).performClick();
        waitFor("count test stopped", () -> "Ready".equals(countView.getText().toString()));
        assertFalse(sensor.isCounting());
        assertEquals(List.of(0x22, 0x21, 0x2e, 0x33, 0x34, 0x35, 0x21, 0x27, 0x23, 0x24), commands());
    }

    /** The host's part: LE feature, adapter on, permissions, and the bound BluetoothLeService. */
    private void hostWithBluetooth() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    private List<Integer> commands() {
        return sensor.written().stream().map(f -> (int) f[3]).collect(Collectors.toList());
    }

    private String stored(String column) {
        try (Cursor c = DataController.getDataController(app).getSensorInfo()) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }

    /**
     * The app sleeps on the main thread and writes from its own send thread, so the main looper is
     * idled in small steps with short real pauses in between.
     */
    private static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for: " + what);
    }
}
