/*
 * Exercises the sensor service through SensorHelper's intents, with a broadcast receiver that
 * turns every event into a line of text in events. Scans are faked by calling the adapter's one LE
 * scan callback, and sensors are started by having the device's shadow add GATT services when a
 * connection is made, after which the test reports the connection itself. Bluetooth state changes
 * are sent as the system's broadcasts. Every step ends with idle() so that the intents and the
 * posted work run on the main looper before anything is checked.
 */
package com.lorvidex.micoach.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.lorvidex.micoach.sensors.WatchRadio.addService;
import static com.lorvidex.micoach.sensors.WatchRadio.notifyValue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;

import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.BatteryData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.btle.dto.HeartRateData;
import com.lorvidex.micoach.sensors.btle.dto.StrideData;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The sensor jobs through SensorHelper and the app's sensor service, with Robolectric's Bluetooth
 * shadows as the radio: search, live data from started sensors, Bluetooth turning off; and the
 * database of paired sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    /** Flags, the Heart Rate service (0x180D) and the name "HRM1". */
    private static final byte[] HEART_RATE_RECORD = { 2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, 5, 0x09, 'H', 'R', 'M', '1', 0, 0 };

    /**
     * Each receiver callback appends a line; tests clear it to check only what follows.
     */
    private final List<String> events = new ArrayList<String>();
    private Application app;
    private BluetoothAdapter adapter;
    /**
     * Only the address of these sensors reaches the radio; the name and services are what the
     * service reports back.
     */
    private final Sensor heartRateSensor = new Sensor("00:11:22:33:44:01", "HRM1", 0, EnumSet.of(ProvidedService.HEART_RATE));
    private final Sensor speedCell = new Sensor("00:11:22:33:44:02", "SPEED", 0, EnumSet.of(ProvidedService.STRIDE));

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Enabled afresh each test, so a test that turns Bluetooth off doesn't affect the next.
        adapter = WatchRadio.enableBluetooth(app);
        // Registered on the application for every event type, so one list records all broadcasts
        // in the order they arrive.
        new SensorServiceBroadcastReceiver() {
            @Override
            public void sensorFound(Sensor sensor) {
                events.add("found " + sensor.getName() + " " + sensor.getProvidedServices());
            }

            @Override
            public void onRssiChanged(Sensor sensor, int rssi) {
                events.add("rssi " + rssi);
            }

            @Override
            public void searchingStopped(int serviceId) {
                events.add("search stopped");
            }

            @Override
            public void sensorStarted(Sensor sensor) {
                events.add("started " + sensor.getSerialNumber());
            }

            @Override
            public void sensorStopped(Sensor sensor) {
                events.add("stopped " + sensor.getName());
            }

            @Override
            public void sensorError(Sensor sensor, ErrorData error) {
                events.add("error " + error.getErrorCode());
            }

            @Override
            public void receivedHeartRate(Sensor sensor, HeartRateData data) {
                events.add("heart rate " + data.getHeartRate());
            }

            @Override
            public void receivedStride(Sensor sensor, StrideData data) {
                events.add(String.format("speed %.2f", data.getCurrentSpeed()));
            }

            @Override
            public void receivedBattery(Sensor sensor, BatteryData data) {
                events.add("battery " + data.getBatteryLevel());
            }
        }.registerForAllEvent(app);
    }

    @Test
    public void searchReportsFilteredSensorsWithRssiUntilTimeoutOrStop() {
        BluetoothDevice device = adapter.getRemoteDevice(heartRateSensor.getAddress());
        SensorHelper.startDiscovery(app, EnumSet.of(SensorServiceFilter.HRM));
        // Idling runs the start intent, so a scan callback exists before scan() calls it.
        idle();
        scan(device, -60);
        scan(device, -62);
        // The first hit from a device gives both its RSSI and "found"; later hits give RSSI only.
        assertEquals(List.of("rssi -60", "found HRM1 [HEART_RATE]", "rssi -62"), events);

        // A new search (the old one ends) under the speed-cell filter: RSSI only.
        events.clear();
        // Starting a search while one runs first ends the old one, which reports "search stopped".
        SensorHelper.startDiscovery(app, EnumSet.of(SensorServiceFilter.SPEED_CELL_BTLE));
        idle();
        scan(device, -70);
        // The heart rate record doesn't pass the speed-cell filter, so the hit gives RSSI but no
        // "found".
        assertEquals(List.of("search stopped", "rssi -70"), events);

        // The 10 s timeout ends the new search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // idleFor moves the looper's clock, which idle() never does, so the timeout task runs.
        assertEquals("search stopped", events.get(events.size() - 1));
        // The timeout also unregisters the scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        SensorHelper.startDiscovery(app, EnumSet.of(SensorServiceFilter.HRM));
        idle();
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // An explicit stop removes the callback at once and clears the service's discovery flag.
        SensorHelper.stopDiscovery(app);
        idle();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(service().isDiscoveryInProgress());
    }

    @Test
    public void startedSensorsDeliverDecodedValuesUntilStopped() {
        // Starting reads battery and serial before the service announces the sensor, as the list
        // just below shows.
        BluetoothGatt heartRateGatt = start(heartRateSensor, ProvidedService.HEART_RATE, 0x180D, 0x2A37);
        // The battery event comes first because its read completes before the started event
        // carries the serial.
        assertEquals(List.of("battery 85", "started SN-1"), events);
        BluetoothGatt speedGatt = start(speedCell, ProvidedService.STRIDE, 0x1814, 0x2A53);
        // Two sensors run side by side, each over its own GATT.
        assertEquals(Set.of(heartRateSensor, speedCell), service().getRunningSensors());

        events.clear();
        // A first byte of 0x00 marks an 8-bit value, so 72 is the heart rate itself.
        notifyValue(heartRateGatt, 0x180D, 0x2A37, new byte[] { 0x00, 72 });
        // 16-bit heart rate; 3 m/s (768/256) is 6.71 mph.
        notifyValue(heartRateGatt, 0x180D, 0x2A37, new byte[] { 0x01, 0x2C, 0x01 });
        // The first byte and the speed follow the existing note: 0x0300 = 768, 768 / 256 = 3 m/s,
        // shown as 6.71 mph.
        notifyValue(speedGatt, 0x1814, 0x2A53, new byte[] { 0x00, 0x00, 0x03, 90 });
        // A battery notification is decoded the same way whichever sensor's GATT sends it.
        notifyValue(speedGatt, 0x180F, 0x2A19, new byte[] { 40 });
        idle();
        assertEquals(List.of("heart rate 72", "heart rate 300", "speed 6.71", "battery 40"), events);

        // Stopping one sensor closes only its own GATT and leaves the other running.
        SensorHelper.stopSensor(app, heartRateSensor);
        idle();
        assertTrue(shadowOf(heartRateGatt).isClosed());
        assertEquals(Set.of(speedCell), service().getRunningSensors());
        // Called on the service directly and not through SensorHelper; both reach the same running
        // set.
        service().stopAllSensors();
        idle();
        assertTrue(shadowOf(speedGatt).isClosed());
        assertTrue(service().getRunningSensors().isEmpty());
    }

    @Test
    public void bluetoothTurningOffStopsSensorsOrSearchAndOffDisablesTheService() {
        BluetoothGatt gatt = start(heartRateSensor, ProvidedService.HEART_RATE, 0x180D, 0x2A37);
        events.clear();
        // Turning off with a sensor running stops the sensor and closes its GATT before the
        // adapter is fully off.
        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_ON);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(service().getRunningSensors().isEmpty());
        // Once off, the service is disabled, so starts are refused below.
        bluetoothOff();
        try {
            // Called directly on the service, a start while disabled throws.
            service().startSensor(heartRateSensor, ProvidedService.HEART_RATE);
            fail("a disabled service must refuse");
        } catch (IllegalStateException e) {
            assertEquals("Service is not enabled.", e.getMessage());
        }
        // Through SensorHelper, the same refusal arrives as an error broadcast with no exception.
        SensorHelper.startSensor(app, heartRateSensor, ProvidedService.HEART_RATE);
        idle();
        // Lists the sensor's stop from turning off, then the error from the refused start.
        assertEquals(List.of("stopped HRM1", "error " + ErrorData.BLUETOOTH_DISABLED), events);

        // Back on, a search is what turning off ends.
        events.clear();
        // Only the shadow is set back on; no state broadcast is sent.
        shadowOf(adapter).setEnabled(true);
        SensorHelper.startDiscovery(app, SensorServiceFilter.BATELLI_SET);
        idle();
        // With a search running and no sensor started, turning off ends the search and unregisters
        // its callback.
        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_ON);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(List.of("search stopped"), events);
        // Leaves the service disabled at the end of the test.
        bluetoothOff();
    }

    @Test
    public void databaseKeepsEachPairedSensorUnderOneServiceOnly() {
        // The serial is set so that the toString comparison below also covers that field.
        heartRateSensor.setSerialNumber("SN-1");
        new SensorDatabase(app).setSensorForService(ProvidedService.HEART_RATE, heartRateSensor);
        // Each call uses a new SensorDatabase, so storage is shared between instances; storing
        // under JUMP removes the sensor from HEART_RATE.
        new SensorDatabase(app).setSensorForService(ProvidedService.JUMP, heartRateSensor);
        SensorDatabase database = new SensorDatabase(app);
        assertNull(database.getSensorForService(ProvidedService.HEART_RATE));
        Sensor stored = database.getSensorForService(ProvidedService.JUMP);
        // The stored sensor is a new object, so it is compared through toString.
        assertEquals(heartRateSensor.toString(), stored.toString());
        database.clearSensorForService(ProvidedService.JUMP);
        assertNull(database.getSensorForService(ProvidedService.JUMP));
    }

    /** Starts a sensor whose device offers the profile, battery level 85 and serial SN-1, and connects it. */
    private BluetoothGatt start(Sensor sensor, ProvidedService providedService, int profile, int measurement) {
        BluetoothDevice device = adapter.getRemoteDevice(sensor.getAddress());
        // The interceptor runs when the service's connect creates the GATT, so the services are in
        // place before the test reports the connection.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            addService(gatt, profile, measurement, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
            // The battery level is readable and notifiable, so the same characteristic serves both
            // the first read and the notifications later.
            addService(gatt, 0x180F, 0x2A19, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    new byte[] { 85 });
            // The serial is read at start and shows up in the started event.
            addService(gatt, 0x180A, 0x2A25, BluetoothGattCharacteristic.PROPERTY_READ, "SN-1".getBytes());
        });
        SensorHelper.startSensor(app, sensor, providedService);
        idle();
        // The first GATT the service made for this device; the device is never connected more than
        // once.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Completing the connection triggers service discovery and the reads, which the idle that
        // follows runs.
        shadowOf(gatt).notifyConnection(sensor.getAddress());
        idle();
        return gatt;
    }

    private SensorService service() {
        // The service instance held by the application's injector, read for its state in place of
        // a broadcast.
        return RoboGuice.getInjector(app).getInstance(SensorService.class);
    }

    private void scan(BluetoothDevice device, int rssi) {
        // Always sends the heart rate record, whatever device is passed, so filters decide only by
        // its contents.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, rssi, HEART_RATE_RECORD);
        idle();
    }

    private void bluetoothState(int state, int previousState) {
        // Built like the system's own state broadcast, with both the new and the previous state.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previousState));
        idle();
    }

    private void bluetoothOff() {
        // The adapter is turned off before the OFF broadcast is sent, so both agree when the
        // service handles it.
        shadowOf(adapter).setEnabled(false);
        bluetoothState(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(service().isEnabled());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
