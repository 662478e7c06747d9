/*
 * A stand-in of the BLE stroke module (the rowing machine's M2ME/IXVEREL sensor) on Robolectric's
 * Bluetooth shadows. The device is not rebuilt, only imitated, so that the app's own Bluetooth code
 * runs against it: it answers the LE scan, offers its GATT services when the app connects, answers
 * the frames the app writes and sends stroke counts while a run makes it row. It does only the
 * device's part; the run does the host's part (Bluetooth on, permissions, service binding).
 */
package rowing.stub.sensor;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StrokeSensor {
    private static final String NUS = "-b5a3-f393-e0a9-e50e24dcca9e"; // the module's data service
    private static final byte STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
    private static final byte COUNT_START = 0x23, COUNT_STOP = 0x24, COUNT_RESULT = 0x26;
    private static final byte GYRO_START = 0x27, GYRO_RESULT = 0x28, ACC_X = 0x33, ACC_Z = 0x35;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    // The device's part runs on the main looper, where a real stack's callbacks would come later.
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic result;
    private boolean counting;
    private int count;
    private int gyroX, gyroY, gyroZ;

    public StrokeSensor(String name, String mac) {
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Shows the device to the LE scans running now. */
    public void advertise() {
        main.post(() -> {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, new byte[0]);
            }
        });
    }

    /**
     * Rows the given strokes. A stroke is two halves (drive, recovery), each ending with the count
     * one higher in a COUNT_RESULT frame, so the count rises by 2 a stroke. Before each half, half
     * the stroke's time passes both on the main looper's clock and in real time (10 ms steps),
     * because the app times strokes with System.currentTimeMillis, which Robolectric leaves real.
     * The last frame is sent as the call returns; the app takes it in when the looper next runs.
     */
    public void row(int strokes, long millisBetweenStrokes) {
        for (int i = 0; i < strokes * 2; i++) {
            long start = System.nanoTime();
            for (long passed = 10; passed <= millisBetweenStrokes / 2; passed += 10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                long sleep = start / 1_000_000 + passed - System.nanoTime() / 1_000_000;
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (counting) {
                count += 1;
                byte h = (byte) (count >> 8), l = (byte) count;
                notifyResult(STX, h, l, h, l, h, l, COUNT_RESULT, ETX);
            }
        }
    }

    public void setGyro(int x, int y, int z) {
        gyroX = x;
        gyroY = y;
        gyroZ = z;
    }

    /** The frames the app wrote and the device has taken in, oldest first. */
    public List<byte[]> written() {
        return written;
    }

    public boolean isCounting() {
        return counting;
    }

    public int count() {
        return count;
    }

    private void connected(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt shadow = shadowOf(g);
        app = shadow.getGattCallback();
        // The device sits behind the app's callback to see what the app writes.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] frame = c.getValue().clone();
                main.post(() -> received(frame));
            }
        });

        BluetoothGattCharacteristic firmware = characteristic(uuid(0x2a26), PROPERTY_READ, false);
        firmware.setValue("1.35");
        BluetoothGattCharacteristic battery = characteristic(uuid(0x2a19), PROPERTY_READ | PROPERTY_NOTIFY, true);
        battery.setValue(80, FORMAT_UINT8, 0);
        result = characteristic(UUID.fromString("6e400003" + NUS), PROPERTY_NOTIFY, true);
        BluetoothGattCharacteristic send = characteristic(UUID.fromString("6e400002" + NUS), PROPERTY_WRITE, false);

        shadow.addDiscoverableService(service(0, uuid(0x1800)));
        shadow.addDiscoverableService(service(1, uuid(0x1801)));
        shadow.addDiscoverableService(service(2, uuid(0x180a), firmware));
        shadow.addDiscoverableService(service(3, uuid(0x180f), battery));
        shadow.addDiscoverableService(service(4, UUID.fromString("6e400001" + NUS), result, send));
        shadow.allowCharacteristicNotification(battery);
        shadow.allowCharacteristicNotification(result);
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void received(byte[] frame) {
        written.add(frame);
        byte cmd = frame[3];
        switch (cmd) {
            case ACC_X:
            case ACC_X + 1:
                break; // the acc data comes in three parts, answered after the last
            case ACC_Z:
                notifyResult(STX, (byte) 0, ACK, ACC_X, ETX);
                break;
            case COUNT_START:
                notifyResult(STX, (byte) 0, counting ? NAK : ACK, cmd, ETX);
                if (!counting) {
                    counting = true;
                    count = 0;
                }
                break;
            case COUNT_STOP:
                counting = false;
                notifyResult(STX, (byte) 0, ACK, cmd, ETX);
                break;
            case GYRO_START:
                notifyResult(STX, (byte) 0, ACK, cmd, ETX);
                notifyResult(STX, (byte) (gyroX >> 8), (byte) gyroX, (byte) (gyroY >> 8), (byte) gyroY,
                        (byte) (gyroZ >> 8), (byte) gyroZ, GYRO_RESULT, ETX);
                break;
            default:
                notifyResult(STX, (byte) 0, ACK, cmd, ETX);
        }
    }

    private void notifyResult(byte... value) {
        result.setValue(value);
        app.onCharacteristicChanged(gatt, result);
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, boolean configurable) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                (properties & PROPERTY_WRITE) != 0 ? PERMISSION_WRITE : PERMISSION_READ);
        if (configurable) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /**
     * ShadowBluetoothGatt keeps discoverable services in a HashSet; a hash code equal to the
     * position makes discovery list them in the module's order, which BLEManager indexes.
     */
    private static BluetoothGattService service(int position, UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            @Override public int hashCode() {
                return position;
            }
        };
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }
}
