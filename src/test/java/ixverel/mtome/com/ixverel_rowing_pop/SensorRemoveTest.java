/*
 * Registers a sensor, opens the module area, presses delete and confirms the sensor_conn_out
 * dialog. Afterwards no module is stored, the button reads +ADD and the removal toast has been
 * shown. A tap on the module area then opens the add dialog with its list.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import rowing.stub.sensor.StrokeSensor;

/** Remove the sensor: module area, delete, confirm. */
public class SensorRemoveTest extends BluetoothAppTest {

    @Test
    public void deleteAndConfirmEmptiesTheModulesAndTheButtonReadsAdd() throws Exception {
        startMainAsMember();
        registerSensor(new StrokeSensor(SENSOR_NAME, KNOWN_MAC), KNOWN_MAC, 10);

        main.findViewById(R.id.ll_module_btn).performClick();
        // With a sensor stored, the module area shows the settings buttons instead of the add
        // dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sensor_setting_btn).getVisibility());
        main.findViewById(R.id.ibtn_sensor_delete).performClick();
        assertEquals(main.getString(R.string.sensor_conn_out), basicDialogMessage());
        shownDialogWith(R.id.ibtn_dialog_basic_ok).findViewById(R.id.ibtn_dialog_basic_ok).performClick();
        idle(10);

        assertEquals(List.of(), storedModules());
        assertEquals("+ADD", text(main.findViewById(R.id.ibtn_sensor_add)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.success_remove_sensor)));
        main.findViewById(R.id.ll_module_btn).performClick();
        assertTrue("the module area adds again", shownDialogWith(R.id.add_list) != null);
    }
}
