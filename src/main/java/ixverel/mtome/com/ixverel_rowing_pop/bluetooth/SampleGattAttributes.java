package ixverel.mtome.com.ixverel_rowing_pop.bluetooth;

/**
 * UUID strings of the stroke sensor's GATT attributes. BLEManager picks the services by index
 * (2 device information, 3 battery, 4 the sensor's data service) and the characteristics by these
 * UUIDs.
 */
public class SampleGattAttributes {
    public static final String FIRM_INFO = "00002a26-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String SENSOR_DATA_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String SEND_DATA_CHARACTERISTIC = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String RECIEVE_RESULT_CHARACTERISTIC = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
