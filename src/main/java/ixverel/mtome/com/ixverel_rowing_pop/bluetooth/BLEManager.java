/*
 * Runs a Bluetooth LE sensor module from the app: it scans for the device, connects through a
 * bound BluetoothLeService, reacts to GATT broadcasts and exchanges short STX/ETX command frames.
 * scanDevice stores the target address and starts a five-second scan. The scan callback either
 * offers each device to the add-sensor dialog or connects to the stored address. When services are
 * discovered, notifications are enabled and the battery is read. The battery report restarts a
 * one-second timer that sends CMD_INIT_MODULE, and each reply handled in rcvProtocol can send the
 * next command. Outgoing frames pass through mSendDataArray and mSwitch to SendThread, which the
 * constructor starts; checkEnableBLE must run before any scan because it sets the adapter.
 */
package ixverel.mtome.com.ixverel_rowing_pop.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.ExerciseData;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.handle.IOnHandlerMessage;
import ixverel.mtome.com.ixverel_rowing_pop.handle.WeakRefHandler;

public class BLEManager implements IOnHandlerMessage {

    private WeakRefHandler mHandler;

    private IxveRelRowingPopApplication mAppData;
    private MainActivity mMainActivity;
    private MainActivity.addSensorDialogView mDialogView;

    /**
     * Milliseconds after which scanLeDevice's posted Runnable stops the scan.
     */
    private static final long SCAN_PERIOD = 5000;
    /**
     * Request code for the enable-Bluetooth prompt that checkBluetooth launches.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * True from startLeScan until a stop; the scan callback ignores a matching address while this
     * is false, and connectBLE reads it to decide whether the scan must be stopped first.
     */
    private boolean mScanning;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; connectBLE, readBatteryInfo,
     * startCSCMeasurement and SendThread dereference it without a null check, so the service must
     * be bound before they run.
     */
    public BluetoothLeService mBluetoothLeService;
    /**
     * Assigned only in checkEnableBLE; scanLeDevice, connectBLE and checkBluetooth use it and need
     * that call to have succeeded.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Command codes sit in the byte just before ETX in each frame, and rcvProtocol dispatches
     * replies on that same position.
     */
    public static final byte CMD_INIT_MODULE = 0x22;

    /**
     * The single payload byte of this frame is the step argument of sendProtocol, which is the
     * paired sensor's type when sent from rcvProtocol.
     */
    public static final byte CMD_SENSOR_TYPE = 0x21;
    public static final byte CMD_COUNT_START = 0x23;
    public static final byte CMD_COUNT_STOP = 0x24;
    /**
     * Replies with this code carry three unsigned 16-bit big-endian counts in bytes 1 to 6.
     */
    public static final byte CMD_COUNT_RESULT = 0x26;
    public static final byte CMD_CALIBRATION_GYRO_START = 0x27;
    public static final byte CMD_CALIBRATION_GYRO_RESULT = 0x28;
    public static final byte CMD_CALIBRATION_ACC_START = 0x29;
    public static final byte CMD_POWER_RESULT = 0x2f;
    public static final byte CMD_COUNT_CPU_SLEEP = 0x2d;
    /**
     * Sent as three frames with codes CMD, CMD+1 and CMD+2, that is 0x30, 0x31 and 0x32; the last
     * of these equals CMD_SEND_CALIBRATION_SUCCESS.
     */
    public static final byte CMD_SEND_CALIBRATION_GYRO = 0x30;
    public static final byte CMD_SEND_CALIBRATION_SUCCESS = 0x32;
    public static final byte CMD_SEND_CALIBRATION_ACC = 0x33;
    public static final byte CMD_ACC_NEED_OR_NOT = 0x2e;

    /**
     * Each outgoing frame is STX, two payload bytes, the command and ETX, so five bytes.
     */
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    /**
     * rcvProtocol treats a reply as accepted only when the byte two places before ETX equals ACK;
     * any other value takes the failure branch.
     */
    private static final byte ACK = 0X06;
    private static final byte NAK = 0X15;

    /**
     * Filled from the paired sensor data when services are discovered; the calibration send and
     * gyro result cases read and write it, so they need that step first.
     */
    private ExerciseData mConnectedModule;
    /**
     * Milliseconds SendThread waits between the three chunks of a 15-byte frame.
     */
    private int mSendSpeed = 200;
    /**
     * Set by addBleDeviceStep; while true, scan results go to the add dialog and a disconnect only
     * dismisses that dialog.
     */
    private boolean isBLEadding = false;

    /**
     * Holds a device address, compared with BluetoothDevice.getAddress and passed to connect; it
     * may be null.
     */
    private String mSearchModuleUUID;

    private BluetoothGattCharacteristic characteristic_battery;
    /**
     * Zero until the first battery broadcast, then one of 20, 40, 60, 80 or 100; it is shown in
     * the progress messages.
     */
    private int mBattery = 0;

    /**
     * The scan callback posts its work to the UI thread, so the dialog and activity calls, the
     * mScanning check and connectBLE all run there.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    mMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("mtome","get Address : " + device.getAddress());

                            // While a sensor is being added, every device found is offered to the
                            // dialog. Otherwise only the device whose address equals
                            // mSearchModuleUUID starts a connection, and only while the scan runs,
                            // so a repeated report of it starts no second one. When that field is
                            // null, no device ever matches.
                            if(isBLEadding){
                                mDialogView.findedBLEModule(device);
                            }
                            else {
                                if (!mScanning || !device.getAddress().equals(mSearchModuleUUID)) {
                                    return;
                                } else {
                                    mMainActivity.setModuleState(MainActivity.CONNECT_STATE_SERVICE);
                                    mMainActivity.cancelWaitingTimer();
                                    mMainActivity.showDialogMsg("Searching for service...");
                                    mMainActivity.startWaitingForState();
                                    // connectBLE stops the scan first and clears mScanning, which
                                    // keeps later reports of the same device from starting another
                                    // connection.
                                    connectBLE();
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Gives this manager its BluetoothLeService once the service is bound; until then
     * mBluetoothLeService is null and connectBLE would throw.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.e("mtome99","mServiceConnection Create");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged, and the service reference stays set.
            if (!mBluetoothLeService.initialize()) {
                Log.e("mtome99","Ble Manager mServiceConnection 확인할것!!");
            }

            Log.e("mtome99", "mServiceConnection -> onServiceConnected - Connect!!");

            // ACTION_GATT_CONNECTED 기다리기!!
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e("mtome99", "onService Disconnected!!");
            mBluetoothLeService = null;
        }


    };

    /**
     * Dispatches on the intent's action string with equals, so a null action falls to the final
     * logging branch. The connected action does nothing on purpose; setup goes on only when
     * services are discovered.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // 연결 되었을 때!
            if ("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_CONNECTED.SENSOR".equals(action)) {
            }
            // 연결 해제 됐을 때
            else if ("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_DISCONNECTED.SENSOR".equals(action)) {
                Log.e("mtome", "ACTION_GATT_DISCONNECTED");
                // In add mode a disconnect just dismisses the dialog; otherwise the activity's
                // timer, message and running state are reset. The application's running state is
                // cleared in both cases.
                if(isBLEadding){
                    mDialogView.dismiss();
                }
                else {
                    mMainActivity.cancelWaitingTimer();
                    mMainActivity.showDialogMsg(null);
                    mMainActivity.setRunningState(false);
                }
                mAppData.setRunningState(false);
            }
            // 서비스가 발견되었을 때!
            else if ("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_SERVICES_DISCOVERED.SENSOR".equals(action)) {
                Log.e("mtome", "ACTION_GATT_SERVICES_DISCOVERED");
                // Order here: stop the waiting timer, enable result notifications, load the paired
                // sensor into mConnectedModule, then read the battery. readBatteryInfo can block
                // this callback for up to 600 ms through its two 300 ms sleeps.
                mMainActivity.cancelWaitingTimer();
                startCSCMeasurement();

                mMainActivity.showDialogMsg("Module initialization...");
                mConnectedModule = mAppData.getPairedSensorData();
                readBatteryInfo();
            }
            // 값을 받았을 때~
            else if ("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_DATA_AVAILABLE.SENSOR".equals(action)) {
                // A null extra makes rcvProtocol return without doing anything.
                rcvProtocol(intent.getByteArrayExtra("ixverel.mtome.com.ixverel_rowing_pop.le.EXTRA_DATA"));

            }
            else if("ixverel.mtome.com.ixverel_rowing_pop.battery".equals(action)) {
                // The extra is parsed with Integer.parseInt, so a missing or non-numeric value
                // throws here and none of the steps below run.
                int battery_int = Integer.parseInt(intent.getStringExtra("ixverel.mtome.com.ixverel_rowing_pop.battery"));
                Log.e("mtome", "RCV Battery : " + battery_int);

                // Maps both a tens percentage and a level of 1 to 5 onto five bands, for example
                // 90 or 5 gives 100 and 30 or 2 gives 40. An unlisted value, such as 95 or 0,
                // leaves mBattery as it was.
                switch (battery_int){
                    case 100 :
                    case 90 :
                    case 5:
                        mBattery = 100;
                        break;
                    case 80 :
                    case 70 :
                    case 4:
                        mBattery = 80;
                        break;
                    case 60:
                    case 50 :
                    case 3 :
                        mBattery = 60;
                        break;
                    case 40:
                    case 30:
                    case 2:
                        mBattery = 40;
                        break;
                    case 20:
                    case 10:
                    case 1:
                        mBattery = 20;
                        break;
                }
                mMainActivity.showDialogMsg("module initialization...\nRemaining battery : " + mBattery + "%");

                // Cancel and start restarts the one-second countdown, so CMD_INIT_MODULE goes out
                // 1000 ms after the latest battery report, and several quick reports lead to a
                // single send.
                InitProtocolCDT.cancel();
                InitProtocolCDT.start();

            }
            else if("ixverel.mtome.com.ixverel_rowing_pop.firm".equals(action)) {
                String version = intent.getStringExtra("ixverel.mtome.com.ixverel_rowing_pop.firm");
                Log.e("mtome","Firm v : " + version);
                mMainActivity.checkFirmVersion(version);
            }
            else{
                Log.e("mtome", "Else action : " + action);
            }
        }


    };

    /**
     * One-second countdown whose ticks do nothing; only onFinish matters, and it queues the init
     * frame. It is restarted from the battery broadcast and from startModuleInit.
     */
    private CountDownTimer InitProtocolCDT = new CountDownTimer(1000,500) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            sendProtocol(CMD_INIT_MODULE, 0);
        }
    };

    private byte[] mSendDataArray;
    /**
     * volatile lets SendThread's check outside the lock see the flag that sendProtocol sets under
     * the lock. The loop tests it again and again with no wait between tests.
     */
    private volatile boolean mSwitch = false;

    /**
     * Polls mSwitch and writes the pending frame in 5-byte chunks. A 5-byte frame goes out in one
     * write. Any other length is sent as exactly three 5-byte chunks, with mSendSpeed ms between
     * them, so mSendDataArray must then hold at least 15 bytes. The three-part calibration frames
     * are 3 × 5 = 15 bytes. The frame is taken and mSwitch cleared together before it is written,
     * so a sendProtocol call made while a frame goes out is sent next, and one made before that
     * replaces the frame still waiting. A failed write drops only its own frame.
     */
    private Thread SendThread = new Thread(){
        @Override
        public void run() {
            while(true){
                // 스레드에서 반복 작업할 구문을 기재
                try {
                    if (mSwitch) {
                        byte[] sendDataArray;
                        synchronized (BLEManager.this) {
                            sendDataArray = mSendDataArray;
                            mSwitch = false;
                        }
                        if(sendDataArray.length == 5){
                            mBluetoothLeService.writeMessage(sendDataArray);
                        }
                        else {
                            byte[] sendData = new byte[5];
                            System.arraycopy(sendDataArray, 0, sendData, 0, 5);
                            mBluetoothLeService.writeMessage(sendData);

                            Thread.sleep(mSendSpeed);

                            System.arraycopy(sendDataArray, 5, sendData, 0, 5);
                            mBluetoothLeService.writeMessage(sendData);

                            Thread.sleep(mSendSpeed);

                            System.arraycopy(sendDataArray, 10, sendData, 0, 5);
                            mBluetoothLeService.writeMessage(sendData);
                        }
                    }
                } catch (Exception e) {
                    Log.e("mtome", "SendThread Exception e : " + e);
                }
            }
        }
    };

    /**
     * Starts SendThread at once. Its loop has no exit, so the thread keeps running while the
     * process lives, and each BLEManager built starts one more.
     */
    public BLEManager(IxveRelRowingPopApplication application, MainActivity activity){
        mAppData = application;
        mMainActivity = activity;
        mHandler = new WeakRefHandler(this);

        SendThread.start();
    }
    /**
     * The dialog stored here is what the scan callback and the disconnect branch call while
     * isBLEadding is true, so it must be set before an add-mode scan.
     */
    public void setAddFragment(MainActivity.addSensorDialogView fragment){
        mDialogView = fragment;
    }

    /**
     * Returns false when the device lacks the BLE feature or the BluetoothManager has no adapter;
     * on success it leaves mBluetoothAdapter set for the scan and enable checks.
     */
    public boolean checkEnableBLE(){
        if (!mMainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        mBluetoothAdapter = ((BluetoothManager) mMainActivity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        if (mBluetoothAdapter == null) {
            return false;
        }
        return true;
    }


    /**
     * Stops any running scan before connecting to the stored address; with a null address the call
     * goes to the service unchanged.
     */
    private void connectBLE(){
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
        Log.e("mtome2","mBluetoothLeService : " + mBluetoothLeService);
        mBluetoothLeService.connect(mSearchModuleUUID);
    }

    /**
     * step is only written to the log. The null check and both catch blocks keep a disconnect from
     * throwing out to the caller.
     */
    public void disconnectBLE(int step) {
        Log.e("mtome99", "disconnectBLE() Called!! " + step);
        try{
            if(mBluetoothLeService != null)
                mBluetoothLeService.disconnect();
        }catch (NullPointerException e){
            Log.e("mtome2", "disconnectBLE e : " + e);
        }catch (Exception e){
            Log.e("mtome2", "disconnectBLE e : " + e);
        }
    }

    /**
     * With a null address no device can match, so only add-mode results are of use.
     */
    public void scanDevice(@Nullable String device){
        mSearchModuleUUID = device;
        scanLeDevice(true);
    }

    /**
     * Each call with enable true posts its own stop five seconds later, and an earlier pending
     * stop is not removed. Starting at 0 s and again at 3 s therefore ends the second scan at 5 s,
     * two seconds in.
     */
    public void scanLeDevice(final boolean enable) {
        if(mMainActivity.getAddDialogView() != null){
            mMainActivity.getAddDialogView().invisibleListView(false);
        }
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);

                    // The dialog's list is shown at the start and hidden after the period only
                    // when it found no sensors.
                    if(mMainActivity.getAddDialogView() != null) {
                        if (mMainActivity.getAddDialogView().getDetectedSensorCnt() == 0) {
                            mMainActivity.getAddDialogView().invisibleListView(true);
                        }
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * When Bluetooth is off it opens the system prompt and returns isEnabled as it stands at that
     * moment, so the answer reflects the state before the user responds.
     */
    public boolean checkBluetooth(){
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mMainActivity.startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Switches scan results and disconnect handling between add-sensor mode and normal connect
     * mode.
     */
    public void addBleDeviceStep(boolean isStep){
        isBLEadding = isStep;
    }

    /**
     * Uses the same timer as the battery broadcast, so CMD_INIT_MODULE is queued one second after
     * the most recent of the two triggers.
     */
    public void startModuleInit(){
        InitProtocolCDT.cancel();
        InitProtocolCDT.start();
    }

    /**
     * Any exception here, including a missing service at index 2, finishes the activity and kills
     * the app process.
     */
    private void readFirmVersion(){
        try {
            // These lookups depend on the discovered services coming in a fixed order: index 2 for
            // firmware, 3 for battery and 4 for results.
            BluetoothGattService service = mBluetoothLeService.getSupportedGattServices().get(2);

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.FIRM_INFO));

            boolean isReadable = isCharacterisitcReadable(characteristic);

            if (isReadable) {
                mBluetoothLeService.readCharacteristic(characteristic);
            }
        }catch (Exception e){
            mMainActivity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());


        }
    }

    /**
     * Reads the battery characteristic and then turns on its notifications, each only if the
     * property bit allows it and each after a 300 ms sleep on the calling thread.
     */
    public void readBatteryInfo() {
        BluetoothGattService service = mBluetoothLeService.getSupportedGattServices().get(3);

        characteristic_battery = service.getCharacteristic(UUID.fromString(SampleGattAttributes.BATTERY_LEVEL));

        boolean isReadable = isCharacterisitcReadable(characteristic_battery);
        if (isReadable) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.readCharacteristic(characteristic_battery);
        }

        boolean isNotifiable = isCharacterisiticNotifiable(characteristic_battery);
        if (isNotifiable) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.setCharacteristicNotification(characteristic_battery);
        }
    }

    /**
     * True when the characteristic's properties contain the notify bit; other flags are ignored.
     */
    public boolean isCharacterisiticNotifiable(BluetoothGattCharacteristic characteristic) {
        final int charaProp = characteristic.getProperties();

        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the properties contain the read bit.
     */
    public boolean isCharacterisitcReadable(BluetoothGattCharacteristic characteristic) {
        final int charaProp = characteristic.getProperties();

        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Turns on notifications for the result characteristic in the fifth discovered service, and
     * does nothing if that characteristic cannot notify.
     */
    public void startCSCMeasurement() {
        BluetoothGattService service = mBluetoothLeService.getSupportedGattServices().get(4);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.RECIEVE_RESULT_CHARACTERISTIC));
        boolean isNotifiable = isCharacterisiticNotifiable(characteristic);

        if (isNotifiable) {
            mBluetoothLeService.setCharacteristicNotification(characteristic);
        }
    }


    /**
     * Searches from the end for the last ETX and returns everything up to and including it,
     * dropping the trailing bytes. For example, {02,00,06,22,03,00,00} finds ETX at i=2 and
     * returns the first 5 bytes. An array with no ETX, or an empty one, gives null.
     */
    private byte[] getDataFromBytes(byte[] msg) {
        for (int i = 0; i < msg.length; i++) {
            if (msg[msg.length - i - 1] == ETX) {
                byte[] data = new byte[msg.length - i];

                System.arraycopy(msg, 0, data, 0, msg.length - i);

                return data;
            }
        }
        return null;
    }

    /**
     * Builds the frame for CMD and queues it for SendThread; it returns before anything is
     * written. For an unlisted CMD, DATA is null and nothing is queued. The init, type, gyro and
     * acc cases also update the activity's state and waiting timer.
     */
    public void sendProtocol(byte CMD, int step) {
        ByteArrayOutputStream SendData = new ByteArrayOutputStream();
        byte[] DATA;
        try {
            switch (CMD) {
                case BLEManager.CMD_INIT_MODULE:
                    mMainActivity.setModuleState(MainActivity.CONNECT_STATE_INIT);
                    mMainActivity.startWaitingForState();

                    SendData.write(STX);
                    SendData.write(0);
                    SendData.write(0);
                    SendData.write(CMD);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                case BLEManager.CMD_SENSOR_TYPE:
                    mMainActivity.setModuleState(MainActivity.CONNECT_STATE_TYPE);
                    mMainActivity.startWaitingForState();

                    SendData.write(STX);
                    SendData.write(0);
                    // ByteArrayOutputStream.write keeps only the low 8 bits, so step 257 is sent
                    // as 0x01.
                    SendData.write(step);
                    SendData.write(CMD);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                case BLEManager.CMD_COUNT_START:
                    SendData.write(STX);
                    SendData.write(0);
                    SendData.write(0);
                    SendData.write(CMD);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                case BLEManager.CMD_COUNT_STOP:
                    SendData.write(STX);
                    SendData.write(0);
                    SendData.write(0);
                    SendData.write(CMD);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                case BLEManager.CMD_CALIBRATION_GYRO_START:
                    SendData.write(STX);
                    SendData.write(0);
                    SendData.write(0);
                    SendData.write(CMD);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                case BLEManager.CMD_CALIBRATION_ACC_START:
                    SendData.write(STX);
                    SendData.write(0);
                    SendData.write(0);
                    SendData.write(CMD);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                case BLEManager.CMD_ACC_NEED_OR_NOT:
                    SendData.write(STX);
                    SendData.write(0);
                    SendData.write(0);
                    SendData.write(CMD);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                case BLEManager.CMD_SEND_CALIBRATION_GYRO:
                    mMainActivity.setModuleState(MainActivity.CONNECT_STATE_GYRO);
                    mMainActivity.startWaitingForState();

                    SendData.write(STX);
                    // The stored string is parsed and cast to short, then written big-endian in
                    // ByteBuffer's default order: "300" becomes 01 2C, and "40000" wraps to
                    // (short)-25536, whose bytes are still 9C 40. A null or non-numeric value
                    // throws, which the catch below logs, after the activity state has already
                    // been set.
                    SendData.write(ByteBuffer.allocate(2).putShort((short)Integer.parseInt(
                            mConnectedModule.getGyroX())).array());
                    SendData.write(CMD);
                    SendData.write(ETX);
                    SendData.write(STX);
                    SendData.write(ByteBuffer.allocate(2).putShort((short)Integer.parseInt(
                            mConnectedModule.getGyroY())).array());
                    // CMD + 1 is an int, and write keeps its low byte, which gives 0x31 here.
                    SendData.write(CMD + 1);
                    SendData.write(ETX);
                    SendData.write(STX);
                    SendData.write(ByteBuffer.allocate(2).putShort((short)Integer.parseInt(
                            mConnectedModule.getGyroZ())).array());
                    SendData.write(CMD + 2);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                // Same three-frame layout as the gyro case, using codes 0x33, 0x34 and 0x35.
                case BLEManager.CMD_SEND_CALIBRATION_ACC:
                    mMainActivity.setModuleState(MainActivity.CONNECT_STATE_ACC);
                    mMainActivity.startWaitingForState();

                    SendData.write(STX);
                    SendData.write(ByteBuffer.allocate(2).putShort((short)Integer.parseInt(
                            mConnectedModule.getAccX())).array());
                    SendData.write(CMD);
                    SendData.write(ETX);
                    SendData.write(STX);
                    SendData.write(ByteBuffer.allocate(2).putShort((short)Integer.parseInt(
                            mConnectedModule.getAccY())).array());
                    SendData.write(CMD + 1);
                    SendData.write(ETX);
                    SendData.write(STX);
                    SendData.write(ByteBuffer.allocate(2).putShort((short)Integer.parseInt(
                            mConnectedModule.getAccZ())).array());
                    SendData.write(CMD + 2);
                    SendData.write(ETX);
                    DATA = SendData.toByteArray();
                    break;
                default:
                    DATA = null;
                    break;
            }

            if (DATA != null) {
                Log.e("mtome2", "Send Protocol CMD : " + String.format("%02X", CMD));
                // Hands a copy to SendThread, so later changes to DATA cannot alter what is sent.
                // The array and mSwitch change under the lock that SendThread takes them with.
                synchronized (this) {
                    mSendDataArray = DATA.clone();
                    mSwitch = true;
                }
            }

        }catch (Exception e) {
            Log.e("mtome2", "SendProtocol Exception e : " + e);
        }
    }

    /**
     * Trims the reply to its last ETX, reads the command two bytes from the end and the ACK status
     * three bytes from the end; for {STX, x, status, CMD, ETX} these are indexes 3 and 2. A
     * trimmed reply shorter than three bytes makes these indexes negative. It runs on the
     * broadcast receiver's thread, so the sleeps below block that thread.
     */
    private void rcvProtocol(byte[] rcvOriginData){
        if(rcvOriginData == null)
            return;
        Log.e("mtome2","원데이타 : " + new String(rcvOriginData) + " // 원데이타 길이 : " + rcvOriginData.length);
        byte[] rcvData = getDataFromBytes(rcvOriginData);
        if (rcvData == null)
            return;

        Log.e("mtome2","rcvData L : " + rcvData.length + " / CMD : CMD : " + String.format("%02X", rcvData[rcvData.length-1-1]));
        Log.e("mtome3", "CMD : " + String.format("%02X", rcvData[rcvData.length - 1 - 1]) + " / " + new String(rcvData));
        // Codes not listed, such as CMD_POWER_RESULT, fall through with no action.
        switch (rcvData[rcvData.length - 1 - 1]) {
            // An ACK in sensor-setting mode goes to the setting activity. Otherwise, after 800 ms,
            // the main activity moves to its next step through rcvSuccessGyroCalibration.
            case CMD_SENSOR_TYPE:
                mMainActivity.cancelWaitingTimer();

                if (rcvData[rcvData.length - 2 - 1] == ACK) {
                    if (mAppData.getSensorSettingMode() && mAppData.getSettingActivity() != null) {
                        mAppData.getSettingActivity().showDialogMsg(null);
                        mAppData.getSettingActivity().rcvSuccessTypeChange();
                    } else {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mMainActivity.showDialogMsg("request acc data...\nRemaining battery : " + mBattery + "%");
                        mMainActivity.rcvSuccessGyroCalibration();
                    }
                } else {
                    if (mAppData.getSensorSettingMode() && mAppData.getSettingActivity() != null) {
                        mAppData.getSettingActivity().rcvFailedTypeChange();
                    }
                }
                break;
            // The init reply's status is not checked. After 500 ms it sends CMD_SENSOR_TYPE with
            // the paired sensor's type, which continues the chain init, then type.
            case CMD_INIT_MODULE:
                mMainActivity.cancelWaitingTimer();
                try {
                    mMainActivity.showDialogMsg("Sending type data...\nRemaining battery : " + mBattery + "%");
                    Thread.sleep(500);
                    sendProtocol(CMD_SENSOR_TYPE, mAppData.getPairedSensorData().getType());
                } catch (Exception e) {
                    Log.e("mtome2", "Thread Error!");
                }
                break;
            // An ACK outside setting mode marks the app as running and starts the pop service. A
            // failure is reported only in setting mode.
            case CMD_COUNT_START:
                if (rcvData[rcvData.length - 2 - 1] == ACK) {
                    Log.e("mtome3", "측정 시작 ack!!");

                    if (mAppData.getSensorSettingMode() && mAppData.getSettingActivity() != null) {
                        mAppData.getSettingActivity().rcvStartCount(true);
                    } else {
                        mAppData.setRunningState(true);
                        mMainActivity.startPopService();
                    }
                } else {
                    if (mAppData.getSensorSettingMode() && mAppData.getSettingActivity() != null) {
                        mAppData.getSettingActivity().rcvStartCount(false);
                    }
                }
                break;
            case CMD_COUNT_STOP:
                if (rcvData[rcvData.length - 2 - 1] == ACK) {
                    Log.e("mtome3", "측정 종료 ack!!");
                    if (mAppData.getSensorSettingMode() && mAppData.getSettingActivity() != null) {
                        mAppData.getSettingActivity().rcvStopCount();
                    }
                } else
                    Log.e("mtome3", "Error : " + String.valueOf(rcvData[1]));

                break;
            case CMD_COUNT_RESULT:
                // Each pair is an unsigned big-endian value; bytes 01 2C give 300. The masks keep
                // the results in 0 to 65535, and the reply needs at least seven bytes before ETX.
                int h = (rcvData[1] & 0xFF) << 8 | rcvData[2] & 0xFF;
                int t = (rcvData[3] & 0xFF) << 8 | rcvData[4] & 0xFF;
                int ca = (rcvData[5] & 0xFF) << 8 | rcvData[6] & 0xFF;

                if (mAppData.getSensorSettingMode() && mAppData.getSettingActivity() != null) {
                    mAppData.getSettingActivity().rcvCount(h, t, ca);
                } else {
                    mMainActivity.rcvCount(h, t, ca);
                }
                break;
            case CMD_CALIBRATION_GYRO_START:
                if (rcvData[rcvData.length - 2 - 1] == ACK) {
                    mMainActivity.showDialogMsg("Start gyro calibration...");
                }
                break;
            case CMD_CALIBRATION_GYRO_RESULT:
                mMainActivity.cancelWaitingTimer();

                // Reads from the untrimmed array, whose first bytes match the trimmed one. The
                // values are unsigned, so 65535 is stored as "65535". Sending it back with
                // CMD_SEND_CALIBRATION_GYRO casts it to short -1, which is bytes FF FF, the same
                // bytes that were received.
                String gyroX = String.valueOf(((rcvOriginData[1] & 0xFF) << 8 | rcvOriginData[2] & 0xFF));
                String gyroY = String.valueOf(((rcvOriginData[3] & 0xFF) << 8 | rcvOriginData[4] & 0xFF));
                String gyroZ = String.valueOf(((rcvOriginData[5] & 0xFF) << 8 | rcvOriginData[6] & 0xFF));

                mConnectedModule.setGyroX(gyroX);
                mConnectedModule.setGyroY(gyroY);
                mConnectedModule.setGyroZ(gyroZ);

                mAppData.getSettingActivity().showDialogMsg(null);
                mAppData.getSettingActivity().rcvFinishCalibration(gyroX, gyroY, gyroZ);

                break;
            // An ACK means acc data is needed: after 700 ms it sends CMD_SEND_CALIBRATION_ACC. Any
            // other status skips that step and reports the acc step as done.
            case CMD_ACC_NEED_OR_NOT:
                try {
                    if (rcvData[rcvData.length - 2 - 1] == ACK) {
                        mMainActivity.showDialogMsg("Sending acc data...\nRemaining battery : " + mBattery +"%");

                        Thread.sleep(700);
                        sendProtocol(CMD_SEND_CALIBRATION_ACC, 0);
                    } else {
                        Thread.sleep(700);
                        mMainActivity.showDialogMsg(null);
                        mMainActivity.rcvSuccessAccSend();
                    }
                } catch (Exception e) {
                    Log.e("mtome2", "Send CMD_ACC_NEED_OR_NOT e : " + e);
                }
                break;
            // Only an ACK finishes the acc step; a failure is logged, and the waiting timer has
            // already been cancelled.
            case CMD_SEND_CALIBRATION_ACC :
                mMainActivity.cancelWaitingTimer();

                try {
                    if (rcvData[rcvData.length - 2 - 1] == ACK) {
                        Thread.sleep(800);

                        mMainActivity.showDialogMsg(null);
                        mMainActivity.rcvSuccessAccSend();
                    } else {
                        Log.e("mtome", "Acc data Sending Failed...");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            // This code, 0x32, is the same as the third frame code of the gyro calibration send.
            case CMD_SEND_CALIBRATION_SUCCESS :
                if (rcvData[rcvData.length - 2 - 1] == ACK) {
                    mMainActivity.showDialogMsg("Request acc data...\nRemaining battery : " + mBattery + "%");
                    mMainActivity.rcvSuccessGyroSend();
                }
                break;
            // The sleep notice goes to the main activity in normal mode and to the setting
            // activity in sensor-setting mode.
            case CMD_COUNT_CPU_SLEEP:
                if(!mAppData.getSensorSettingMode()){
                    mMainActivity.rcvCPUSleep();
                }
                else{
                    mAppData.getSettingActivity().rcvSleep();
                }
                break;
        }
    }

    /**
     * Messages sent to mHandler are ignored; only the Runnable posted by scanLeDevice does any
     * work through it.
     */
    @Override
    public void handlerMessage(Message msg) {

    }
}
