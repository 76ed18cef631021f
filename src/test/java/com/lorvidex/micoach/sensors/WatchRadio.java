/*
 * Static helpers that set up Robolectric's Bluetooth shadows for tests. enableBluetooth comes
 * first so the app finds an enabled LE adapter. offerWatch or addService then decide which
 * services a GATT connection can discover, and notifyValue pushes a value through the callback the
 * app registered on that GATT. Every characteristic is built by addCharacteristic, which attaches
 * a writable descriptor and lets the shadow accept notification requests. The configuration,
 * session and reading builders only fill the controller's mock objects and do not touch the radio.
 */
package com.lorvidex.micoach.sensors;

import static com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket.fromShortUuid;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lorvidex.micoach.batelli.controller.BatelliController;
import com.lorvidex.micoach.batelli.controller.BatelliDeviceInfo;
import com.lorvidex.micoach.batelli.controller.BatelliMockConfiguration;
import com.lorvidex.micoach.batelli.controller.BatelliMockSensorReading;
import com.lorvidex.micoach.batelli.controller.BatelliMockSessionRecord;
import com.lorvidex.micoach.easysensor.service.util.BluetoothAdapterUtil;

import java.util.UUID;

/**
 * The tests' radio on Robolectric's Bluetooth shadows: Bluetooth LE turned on, the GATT services
 * of sensors and of the FIT SMART watch, and the contents of the watch's native stand-in.
 * Idling the loopers is left to the callers.
 */
public final class WatchRadio {

    /**
     * Readable, writable with and without response, and notifying, so any read, write or
     * subscription the controller attempts on a watch characteristic matches its properties.
     */
    private static final int WATCH_PROPERTIES = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    private WatchRadio() {
    }

    /** Gives the device Bluetooth LE and turns its adapter on, which it returns. */
    public static BluetoothAdapter enableBluetooth(Context context) {
        // The LE feature is declared on the shadow package manager before the adapter is fetched,
        // so code that checks for the feature sees it.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapterUtil.getBluetoothAdapter(context);
        // The shadow adapter is switched on directly, without going through an enable request.
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Each GATT to the device offers the characteristics the watch's controller requires. */
    public static void offerWatch(BluetoothDevice device) {
        // The required UUID strings are read once, when offerWatch is called, and reused for every
        // later connection.
        String[] required = new BatelliController().getRequiredCharacteristics();
        // The interceptor runs for each GATT connection to this device and builds a fresh service
        // each time, so connections never share characteristic objects or values.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            // One fixed primary service, built from the longs 0 and 1, holds all the watch
            // characteristics; only the characteristic UUIDs come from the controller.
            BluetoothGattService service = new BluetoothGattService(new UUID(0, 1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String uuid : required) {
                // UUID.fromString throws IllegalArgumentException for a string not in UUID form;
                // the null value means each characteristic starts empty.
                addCharacteristic(gatt, service, UUID.fromString(uuid), WATCH_PROPERTIES, null);
            }
            shadowOf(gatt).addDiscoverableService(service);
        });
    }

    /** The GATT offers a service with one characteristic (16-bit UUIDs) that may notify. */
    public static void addService(BluetoothGatt gatt, int service, int characteristic, int properties, byte[] value) {
        // Service and characteristic both go through fromShortUuid, the same mapping notifyValue
        // uses to find them again.
        BluetoothGattService gattService = new BluetoothGattService(fromShortUuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addCharacteristic(gatt, gattService, fromShortUuid(characteristic), properties, value);
        shadowOf(gatt).addDiscoverableService(gattService);
    }

    /** The sensor notifies a new value of the characteristic (16-bit UUIDs). */
    public static void notifyValue(BluetoothGatt gatt, int service, int characteristic, byte[] value) {
        // getService gives null if addService was not called on this GATT with that service, and
        // this line then throws a NullPointerException.
        BluetoothGattCharacteristic gattCharacteristic = gatt.getService(fromShortUuid(service)).getCharacteristic(fromShortUuid(characteristic));
        // The value is stored before the callback because the two-argument onCharacteristicChanged
        // passes no value of its own; the receiver reads it from the characteristic.
        gattCharacteristic.setValue(value);
        // The registered callback runs directly on the test's thread, so the change is delivered
        // before this method returns; anything the callback posts still waits for a looper idle.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, gattCharacteristic);
    }

    /** The stand-in's watch running the firmware and holding the sessions. */
    public static BatelliMockConfiguration configuration(String firmware, BatelliMockSessionRecord... sessions) {
        BatelliDeviceInfo info = new BatelliDeviceInfo();
        // The given firmware string fills both of the last two device-info values; the first four
        // are fixed strings.
        info.setValues("Lorvidex", "FIT SMART", "D1097654321", "1.0", firmware, firmware);
        BatelliMockConfiguration configuration = new BatelliMockConfiguration();
        configuration.setDeviceInfo(info);
        // With no sessions passed, varargs gives an empty array, so the watch holds no sessions.
        configuration.setMockSessionRecords(sessions);
        return configuration;
    }

    /** A session recorded on the watch. */
    public static BatelliMockSessionRecord session(BatelliMockSensorReading... readings) {
        BatelliMockSessionRecord record = new BatelliMockSessionRecord();
        record.setSensorReading(readings);
        return record;
    }

    /** One reading of a session. */
    public static BatelliMockSensorReading reading(int heartRate, int speed, int distance, int strideRate) {
        BatelliMockSensorReading reading = new BatelliMockSensorReading();
        // Each value is cast to short, so numbers outside -32768..32767 wrap: 40000 is stored as
        // -25536.
        reading.setHeartRate((short) heartRate);
        reading.setSpeed((short) speed);
        reading.setDistance((short) distance);
        reading.setStrideRate((short) strideRate);
        return reading;
    }

    private static void addCharacteristic(BluetoothGatt gatt, BluetoothGattService service, UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        // Every characteristic gets a descriptor with short UUID 0x2902 that the app may write.
        characteristic.addDescriptor(new BluetoothGattDescriptor(fromShortUuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        // Lets the shadow GATT accept the app's setCharacteristicNotification call for this
        // characteristic.
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
    }
}
