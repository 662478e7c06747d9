/*
 * Owns one BluetoothGatt link to the stroke sensor and reports its events as broadcasts. A caller
 * binds, calls initialize to get the adapter, then connect with an address; on connection the
 * callback broadcasts ACTION_GATT_CONNECTED and starts service discovery, whose success broadcasts
 * ACTION_GATT_SERVICES_DISCOVERED. Only after that do getSupportedGattServices,
 * setCharacteristicNotification, readCharacteristic and writeMessage have services to work on.
 * Reads and notifications return as battery, firmware or data broadcasts, and unbinding closes the
 * link.
 */
package ixverel.mtome.com.ixverel_rowing_pop.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT connection to the stroke sensor and turns its callbacks into the broadcasts that
 * BLEManager's receiver listens for.
 */
public class BluetoothLeService extends Service {

    public final static String ACTION_GATT_CONNECTED = "ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_CONNECTED.SENSOR";
    public final static String ACTION_GATT_DISCONNECTED = "ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_DISCONNECTED.SENSOR";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_SERVICES_DISCOVERED.SENSOR";
    public final static String ACTION_DATA_AVAILABLE = "ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_DATA_AVAILABLE.SENSOR";
    public final static String EXTRA_DATA = "ixverel.mtome.com.ixverel_rowing_pop.le.EXTRA_DATA";
    /**
     * ACTION_BATTERY and ACTION_FIRM also serve as the extra key inside their own intents.
     */
    public final static String ACTION_BATTERY = "ixverel.mtome.com.ixverel_rowing_pop.battery";
    public final static String ACTION_FIRM = "ixverel.mtome.com.ixverel_rowing_pop.firm";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until connect and again after close; the methods that use it without a check need
     * connect first.
     */
    private BluetoothGatt mBluetoothGatt;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Discovery starts on every connect, so services are usable only after the
                // discovered broadcast, not the connected one; the boolean result only reaches the
                // log.
                Log.e("mtome", "discoverServices : " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery broadcasts nothing, so listeners keep waiting.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is dropped without a broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so each one is broadcast.
            broadcastUpdate(characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    // The battery level goes out as decimal text, the firmware as its string, everything else as
    // the raw bytes of the sensor's frame.
    private void broadcastUpdate(final BluetoothGattCharacteristic characteristic) {
        Intent intent;
        // Characteristics are told apart by UUID; a battery byte of 80 goes out as the text "80".
        if (UUID.fromString(SampleGattAttributes.BATTERY_LEVEL).equals(characteristic.getUuid())) {
            intent = new Intent(ACTION_BATTERY);
            // FORMAT_UINT8 at offset 0 reads the first byte unsigned, 0 to 255.
            intent.putExtra(ACTION_BATTERY, String.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)));
        } else if (UUID.fromString(SampleGattAttributes.FIRM_INFO).equals(characteristic.getUuid())) {
            intent = new Intent(ACTION_FIRM);
            intent.putExtra(ACTION_FIRM, characteristic.getStringValue(0));
        } else {
            intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
        }
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * The binder returns this same service object, so a bound caller in the same process calls its
     * methods directly.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The link is released on unbind, so a later session must connect again.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        // The adapter is fetched anew on each call, even when the manager is already held.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // autoConnect false asks for a direct connection now; each call replaces the held link.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Keeps the link object; the disconnected callback broadcasts afterwards, and only
            // close releases it.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    // Frames go to the write characteristic of the sensor's data service.
    public void writeMessage(byte[] message) {
        // Looks the service up by UUID, which finds it only after discovery has finished.
        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SENSOR_DATA_SERVICE))
                .getCharacteristic(UUID.fromString(SampleGattAttributes.SEND_DATA_CHARACTERISTIC));
        characteristic.setValue(message);
        // No write callback is overridden, so the outcome of the write is not broadcast.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        // Enabling locally and writing the config descriptor are both needed for the sensor to
        // send notifications.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        // Without the config descriptor only the local enable happens.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt.getServices();
    }
}
