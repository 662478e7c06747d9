package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.bluetooth.BluetoothLeService;
import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.LoadingDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.service.AlwaysOnTopService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import rowing.stub.server.StubServer;
import rowing.stub.sensor.StrokeSensor;

/**
 * The host's part of the Bluetooth jobs and their shared steps. The host turns LE and
 * the adapter on, grants the permissions, holds a sticky battery broadcast, binds
 * BluetoothLeService, allows overlays, creates the overlay service the app starts and moves
 * MainActivity through the lifecycle its task goes through. The test plays the user (clicks) and
 * the outside parties (the stub server, the sensor stand-in).
 *
 * <p>One MainActivity a test class: each starts a send thread that spins for the life of the JVM,
 * and the app keeps its database helper in a static (DataController), which Robolectric keeps
 * between the tests of a JVM, so a second test would start with the first one's sensor.
 */
public abstract class BluetoothAppTest extends AppTest {
    /** A module of the stub server's modules.txt; get_Calibration answers 120 -340 16250. */
    protected static final String KNOWN_MAC = "C0:FF:EE:00:00:01";
    protected static final String SENSOR_NAME = "M2ME-ROW";
    private static int joined;

    protected StubServer server;
    protected String memberId;
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected ServiceController<AlwaysOnTopService> overlayController;

    @Before
    public void hostWithBluetooth() throws Exception {
        server = StubServer.start();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phoneBattery(80);
        ShadowSettings.setCanDrawOverlays(true);
        Intent bind = new Intent(app(), BluetoothLeService.class);
        BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class, bind).create().get();
        // bindService hands the app the binder the system gets from onBind
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BluetoothLeService.class), le.onBind(bind));
    }

    protected static BluetoothAdapter adapter() {
        return app().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** The phone's sticky battery broadcast. */
    protected static void phoneBattery(int percent) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * A member joins at the server (the outside party), the app holds the member as a previous
     * login leaves it, and MainActivity starts and loads the member's records.
     */
    protected void startMainAsMember() throws Exception {
        memberId = "rower" + (++joined);
        serverPost("member_Join", "id=" + memberId + "&pw=row1234&email=" + memberId + "@rowing.org&timezone=0&language=en");
        app().setUserData("user_id", memberId);
        app().setUserData("user_pw", "row1234");
        app().setUserData("user_weight", "70");

        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idleUntil("the member's records", () -> memberId.equals(text(main.findViewById(R.id.tv_user_name)))
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialogView && d.isShowing()));
        main.findViewById(R.id.iv_instruction).performClick(); // the first-run instruction image
    }

    /** The module area opens the add dialog, which scans. */
    protected Dialog openAddDialog() {
        main.findViewById(R.id.ll_module_btn).performClick();
        return shownDialogWith(R.id.add_list);
    }

    /** The add dialog's row of the given address, once the scan has listed it. */
    protected static View listed(Dialog addDialog, String mac) {
        ListView list = addDialog.findViewById(R.id.add_list);
        idleUntil(mac + " listed", () -> rowOf(list, mac) != null);
        return rowOf(list, mac);
    }

    private static View rowOf(ListView list, String mac) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (mac.equals(text(list.getChildAt(i).findViewById(R.id.tv_item_sensor_address)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Registering a sensor as a user does it: add dialog, tap the advertised sensor, max level, close the dialog. */
    protected void registerSensor(StrokeSensor sensor, String mac, int maxLevel) {
        Dialog add = openAddDialog();
        sensor.advertise();
        listed(add, mac).performClick();
        chooseMaxLevel(maxLevel);
        add.findViewById(R.id.ibtn_dialog_view_ok).performClick();
    }

    /** Waits for the max-level dialog, moves its bar to the level and presses OK. */
    protected void chooseMaxLevel(int level) {
        idleUntil("the max-level dialog", () -> shownDialogWith(R.id.seekbar_lvl_setting) != null);
        Dialog levels = shownDialogWith(R.id.seekbar_lvl_setting);
        ((SeekBar) levels.findViewById(R.id.seekbar_lvl_setting)).setProgress(level - 1);
        levels.findViewById(R.id.ibtn_dialog_view_ok).performClick();
    }

    /** The session's start: the first press only shows the tutorial, the second starts. */
    protected void pressStartTwice() {
        View start = main.findViewById(R.id.ibtn_exer_start);
        start.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_instruction).getVisibility());
        start.performClick();
    }

    /** The keyword dialog, once the server's keywords came. */
    protected static Dialog keywordDialog() {
        idleUntil("the keyword dialog", () -> shownDialogWith(R.id.lv_keyword_list) != null);
        return shownDialogWith(R.id.lv_keyword_list);
    }

    /**
     * After the keyword choice the app searches; the sensor answers the connect chain until the
     * app starts the overlay service. The host moves MainActivity to the background, creates the
     * service (and delivers the later starts) and the sensor counts. Returns the overlay window.
     */
    protected View connectAndShowOverlay(StrokeSensor sensor) {
        idleUntil("the scan", () -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        sensor.advertise();
        idleUntil("the overlay service started", () -> deliverServiceStarts() > 0);
        mainController.pause().stop(); // the app moved its task back
        idleUntil("the sensor counting", () -> {
            deliverServiceStarts(); // the app starts the service again on the count start's ACK
            return sensor.isCounting();
        });
        return overlayWindowWith(R.id.tv_spm_st);
    }

    /** Creates the overlay service on its first start and delivers each start; returns how many. */
    private int deliverServiceStarts() {
        int starts = 0;
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            if (!AlwaysOnTopService.class.getName().equals(started.getComponent().getClassName())) {
                continue; // the bound BluetoothLeService is listed too
            }
            if (overlayController == null) {
                overlayController = Robolectric.buildService(AlwaysOnTopService.class, started).create();
            }
            overlayController.withIntent(started).startCommand(0, ++starts);
        }
        return starts;
    }

    /** The overlay window on screen that holds the view, or null. */
    protected View overlayWindowWith(int viewId) {
        WindowManager windows = (WindowManager) overlayController.get().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .filter(v -> v.findViewById(viewId) != null).findFirst().orElse(null);
    }

    /**
     * Taps an overlay close button: the app starts MainActivity, whose running instance (single
     * task) gets the intent and comes back; the app then stops the overlay service, which the host
     * destroys.
     */
    protected void closeOverlay(View close) {
        close.performClick();
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        mainController.newIntent(back).restart().resume();
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(AlwaysOnTopService.class.getName(), stopped.getComponent().getClassName());
        overlayController.destroy();
    }

    /** The latest shown dialog holding the view, or null. */
    protected static Dialog shownDialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(viewId) != null).collect(Collectors.toList());
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The message of the shown BasicDialogView, or null. */
    protected static String basicDialogMessage() {
        Dialog dialog = shownDialogWith(R.id.tv_dialog_basic_text_message);
        return dialog == null ? null : text(dialog.findViewById(R.id.tv_dialog_basic_text_message));
    }

    /** The message of the shown progress dialog, or null. */
    protected static String progressMessage() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing())
                .map(d -> shadowOf((ProgressDialog) d).getMessage().toString()).reduce((a, b) -> b).orElse(null);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The commands of the frames the sensor has taken in, oldest first. */
    protected static List<Integer> commands(StrokeSensor sensor) {
        return sensor.written().stream().map(f -> (int) f[3]).collect(Collectors.toList());
    }

    /** The app's module rows as name, address, type and calibration x y z. */
    protected static List<String> storedModules() {
        try (Cursor c = DataController.getDataController(app()).getSensorInfo()) {
            List<String> rows = new ArrayList<>();
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (String column : new String[] {"MODULE_NAME", "MODULE_UUID", "MODULE_TYPE", "MAGNET_X", "MAGNET_Y", "MAGNET_Z"}) {
                    row.add(c.getString(c.getColumnIndex(column)));
                }
                rows.add(String.join(" ", row));
            }
            return rows;
        }
    }
}
