package com.lorvidex.micoach.sensors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorvidex.micoach.sensors.WatchRadio.configuration;
import static com.lorvidex.micoach.sensors.WatchRadio.reading;
import static com.lorvidex.micoach.sensors.WatchRadio.session;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.os.Parcelable;

import com.lorvidex.micoach.batelli.BatelliDataProvider;
import com.lorvidex.micoach.batelli.controller.BatelliController;
import com.lorvidex.micoach.batelli.controller.BatelliMockConfiguration;
import com.lorvidex.micoach.batelli.controller.BatelliSensorReadings;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration;
import com.lorvidex.micoach.batelli.controller.BatelliWorkout;
import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.BatelliProgressData;
import com.lorvidex.micoach.sensors.btle.dto.BatelliResultData;
import com.lorvidex.micoach.sensors.btle.dto.BatelliSessionData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The FIT SMART watch's path through SensorHelper, the sensor service and the watch's controller
 * on its native stand-in, with Robolectric's Bluetooth shadows as the radio.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchPathTest {

    /**
     * One line per broadcast; receivedData formats progress, results and downloaded sessions
     * differently.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The address the watch tests use; only BATELLI_SERVICE is listed, yet the sensor is started
     * for other watch services too.
     */
    private final Sensor watch = new Sensor("00:11:22:33:44:0A", "FIT SMART", 0, EnumSet.of(ProvidedService.BATELLI_SERVICE));
    private Application app;
    private BluetoothAdapter adapter;
    /** The stand-in plays one watch: this controller sets its mock configuration. */
    private BatelliController standIn;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = WatchRadio.enableBluetooth(app);
        standIn = new BatelliController();
        new SensorServiceBroadcastReceiver() {
            @Override
            public void sensorStarted(Sensor sensor) {
                events.add("started " + sensor.getSerialNumber() + " " + sensor.getFirmwareVersion());
            }

            @Override
            public void sensorSyncStarted(Sensor sensor) {
                events.add("ready");
            }

            @Override
            public void sensorStopped(Sensor sensor) {
                events.add("stopped");
            }

            @Override
            public void receivedData(ProvidedService service, Sensor sensor, Parcelable data) {
                // Progress arrives as a fraction; the sync test expects 0.5 and 1.0 for two
                // sessions.
                if (data instanceof BatelliProgressData) {
                    events.add(service + " " + ((BatelliProgressData) data).getProgress());
                } else if (data instanceof BatelliResultData) {
                    events.add(service + " " + ((BatelliResultData) data).isSuccess());
                } else {
                    // Any data that is neither progress nor a result is taken to be session data;
                    // another type would fail the cast.
                    BatelliSessionData sessions = (BatelliSessionData) data;
                    StringBuilder text = new StringBuilder(service + " " + sessions.getNumberOfSessions());
                    for (int session = 0; session < sessions.getNumberOfSessions(); session++) {
                        for (BatelliSensorReadings reading : sessions.getSessionReadings(session)) {
                            // Each reading shows as session index, then heart rate, speed,
                            // distance and stride rate, for example 0:120/300/10/80.
                            text.append(String.format(" %d:%d/%d/%d/%d", session, reading.getHeartRate(), reading.getSpeed(),
                                    reading.getDistance(), reading.getStrideRate()));
                        }
                    }
                    events.add(text.toString());
                }
            }
        }.registerForAllEvent(app);
    }

    @Test
    public void startedWatchPairsThenDownloadsDeletesAndEndsTheSync() {
        // Two sessions, the first with two readings and the second with one, so the download shows
        // three readings over sessions 0 and 1.
        start(configuration("1.0.5", session(reading(120, 300, 10, 80), reading(130, 310, 20, 82)), session(reading(95, 200, 5, 60))));
        assertEquals(Arrays.asList("started D1097654321 1.0.5", "ready"), events);

        events.clear();
        // Each command is sent and idled in turn, so its broadcasts are recorded before the next
        // one is sent.
        send(ProvidedService.BATELLI_SESSION_DOWNLOAD, null);
        send(ProvidedService.BATELLI_DELETE_SESSIONS, null);
        send(ProvidedService.BATELLI_FINISH_SYNC, null);
        // Two progress steps come before the download result, and the delete and the sync finish
        // each report success.
        assertEquals(Arrays.asList("BATELLI_SYNC_PROGRESS_CHANGE 0.5", "BATELLI_SYNC_PROGRESS_CHANGE 1.0",
                "BATELLI_SESSION_DOWNLOAD 2 0:120/300/10/80 0:130/310/20/82 1:95/200/5/60",
                "BATELLI_SESSION_DELETE_FINISHED true", "BATELLI_FINISH_SYNC true"), events);
    }

    @Test
    public void watchTakesUploadsAndFirmwareOnceAndRestartsWithoutReconnecting() throws Exception {
        // The watch reports firmware 1.0.5, so the update below has work to do.
        BluetoothGatt gatt = start(configuration("1.0.5"));
        events.clear();
        send(ProvidedService.BATELLI_UPLOAD_USER_CONFIG, new BatelliUserConfiguration());
        send(ProvidedService.BATELLI_UPLOAD_WORKOUT, new BatelliWorkout("w1"));
        send(ProvidedService.FIRMWARE_UPDATE, null);
        // The same bundled image the update sends, read here to know its length and its last
        // bytes.
        byte[] firmware = new BatelliDataProvider().getBatelliFirmwareStream().readAllBytes();
        // Ceiling division into 20-byte chunks: a 45-byte image would give (45 + 19) / 20 = 3.
        int chunks = (firmware.length + 19) / 20;
        assertEquals(Arrays.asList("BATELLI_UPLOAD_USER_CONFIG true", "BATELLI_UPLOAD_WORKOUT true"), events.subList(0, 2));
        // The two upload results, one progress event per chunk and the update's result: chunks + 3
        // in all.
        assertEquals(chunks + 3, events.size());
        // The last progress event reaches 1.0, then the update reports success.
        assertEquals(Arrays.asList("FIRMWARE_UPDATE 1.0", "FIRMWARE_UPDATE true"), events.subList(chunks + 1, chunks + 3));
        // The image went out through GATT, its last chunk last.
        assertArrayEquals(Arrays.copyOfRange(firmware, (chunks - 1) * 20, firmware.length), shadowOf(gatt).getLatestWrittenBytes());

        // The watch now runs the bundled firmware: no update is needed.
        events.clear();
        // A second update finds nothing to do and reports false.
        send(ProvidedService.FIRMWARE_UPDATE, null);
        // Starting the watch again for background sync reports started and ready again.
        SensorHelper.startSensor(app, watch, ProvidedService.BATELLI_BACKGROUND_SYNC);
        idle();
        assertEquals(Arrays.asList("FIRMWARE_UPDATE false", "started D1097654321 1.0.5", "ready"), events);
        // Still one GATT: the restart reuses the existing connection instead of connecting again.
        assertEquals(1, shadowOf(adapter.getRemoteDevice(watch.getAddress())).getBluetoothGatts().size());

        SensorHelper.stopSensor(app, watch);
        idle();
        // Stopping the watch closes the GATT it has used since the first start.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("stopped", events.get(events.size() - 1));
    }

    /** Starts the watch, whose GATT offers the characteristics its controller names, and connects it. */
    private BluetoothGatt start(BatelliMockConfiguration configuration) {
        BluetoothDevice device = adapter.getRemoteDevice(watch.getAddress());
        // Gives the device the characteristics the controller looks for when it connects.
        WatchRadio.offerWatch(device);
        SensorHelper.startSensor(app, watch, ProvidedService.BATELLI_SERVICE);
        // Idling runs the start, which creates the app's controller and the device's GATT.
        idle();
        // After the app's controller is made, which resets the stand-in's watch.
        standIn.mockSetConfiguration(configuration);
        // The GATT the start created; the connection stays pending until it is reported below.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(watch.getAddress());
        idle();
        return gatt;
    }

    private void send(ProvidedService service, Parcelable data) {
        // Sent through the service's sendData directly, not as a SensorHelper intent; the idle
        // that follows runs the resulting broadcasts.
        RoboGuice.getInjector(app).getInstance(SensorService.class).sendData(watch, service, data);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
