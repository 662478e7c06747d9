/*
 * Opens the add dialog, advertises three devices and taps the list entries in turn. The unknown
 * module ends at the undefine_module dialog with nothing stored. The known one passes the
 * max-level dialog and is stored with the server's data. A repeat tap on it only shows a toast.
 * Each step waits through idleUntil for the screen it expects.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.SeekBar;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import rowing.stub.sensor.StrokeSensor;

/**
 * Register a sensor: the add dialog lists only M2ME/IXVEREL devices; a module the server does
 * not know is refused; a known one is stored with the server's calibration and the chosen max
 * level; tapping it again says it is already registered. One test, as BluetoothAppTest explains.
 */
public class SensorRegisterTest extends BluetoothAppTest {
    private static final String UNKNOWN_MAC = "C0:FF:EE:00:00:99";

    @Test
    public void listsRefusesAnUnknownModuleThenStoresTheKnownOneOnce() throws Exception {
        startMainAsMember();
        // Not an M2ME/IXVEREL name, so the list must leave it out.
        StrokeSensor heartRate = new StrokeSensor("Polar H10", "C0:FF:EE:00:00:50");
        // Its name passes the list's filter, but the server has no record of this MAC.
        StrokeSensor unknown = new StrokeSensor("IXVEREL-ROW", UNKNOWN_MAC);
        StrokeSensor sensor = new StrokeSensor(SENSOR_NAME, KNOWN_MAC);

        Dialog add = openAddDialog();
        heartRate.advertise();
        unknown.advertise();
        sensor.advertise();
        listed(add, UNKNOWN_MAC).performClick();
        idleUntil("the unknown-module dialog", () -> main.getString(R.string.undefine_module).equals(basicDialogMessage()));
        // Counted after the refusal, so all three advertisements have been handled; the heart-rate
        // strap is the one left out.
        assertEquals("only M2ME/IXVEREL names are listed", 2, ((ListView) add.findViewById(R.id.add_list)).getCount());
        assertEquals(List.of(), storedModules());
        shownDialogWith(R.id.ibtn_dialog_basic_ok).findViewById(R.id.ibtn_dialog_basic_ok).performClick();

        listed(add, KNOWN_MAC).performClick();
        idleUntil("the max-level dialog", () -> shownDialogWith(R.id.seekbar_lvl_setting) != null);
        Dialog levels = shownDialogWith(R.id.seekbar_lvl_setting);
        SeekBar bar = levels.findViewById(R.id.seekbar_lvl_setting);
        // The bar starts at the stored 10, so one step up must read 11 before chooseMaxLevel sets
        // 7.
        bar.setProgress(bar.getProgress() + 1);
        assertEquals("one step up from the stored 10", "Value: 11", text(levels.findViewById(R.id.tv_setting_cycle_lvl_value)));
        chooseMaxLevel(7);
        // The stored row holds the name, the MAC, type 4 and the server's calibration 120, -340
        // and 16250.
        assertEquals(List.of(SENSOR_NAME + " " + KNOWN_MAC + " 4 120 -340 16250"), storedModules());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.success_module_regi)));
        assertEquals(7, app().getCycleMaxLevel());
        assertEquals("REMOVE", text(main.findViewById(R.id.ibtn_sensor_add)));
        assertEquals(SENSOR_NAME, text(main.findViewById(R.id.tv_sensor_name)));

        // Tapping the stored module again must neither add a row nor open the max-level dialog.
        listed(add, KNOWN_MAC).performClick();
        idleUntil("the already-registered toast", () -> ShadowToast.showedToast(main.getString(R.string.already_module)));
        assertEquals(1, storedModules().size());
        assertNull("no second max-level dialog", shownDialogWith(R.id.seekbar_lvl_setting));
    }
}
