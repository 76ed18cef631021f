package com.lorvidex.micoach.sensor.batelli.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.batelli.BatelliDataProvider;
import com.lorvidex.micoach.batelli.controller.BatelliController;
import com.lorvidex.micoach.batelli.controller.BatelliDeviceInfo;
import com.lorvidex.micoach.batelli.controller.BatelliMockConfiguration;
import com.lorvidex.micoach.batelli.controller.BatelliMockSensorReading;
import com.lorvidex.micoach.batelli.controller.BatelliMockSessionRecord;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutStatus;
import com.lorvidex.micoach.easysensor.service.util.BluetoothAdapterUtil;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliWorkoutsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.BatelliResultData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import roboguice.RoboGuice;

/**
 * The watch's sync service as the paired devices screen and the watch screens use it: started
 * through BatelliSyncServiceHelper, bound by a client whose SyncServiceMessageDispatcher records
 * the codes, with the FIT SMART stand-in behind Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSyncMessengerServiceTest {

    private final List<String> codes = new ArrayList<String>();
    /** The watch's answers to the requests that have no code of their own, and the watch's stops. */
    private final List<String> answers = new ArrayList<String>();
    private final Sensor watch = new Sensor("00:11:22:33:44:0B", "FIT SMART", 0, EnumSet.of(ProvidedService.BATELLI_SERVICE));
    private Application app;
    private BluetoothDevice device;
    /** The stand-in plays one watch: this controller sets its mock configuration. */
    private BatelliController standIn;
    private ServiceController<SensorSyncMessengerService> serviceController;
    private HandlerThread syncThread;
    private Messenger service;
    private final Messenger client = new Messenger(new SyncServiceMessageDispatcher(new Recorder()));

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapterUtil.getBluetoothAdapter(app);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(watch.getAddress());
        standIn = new BatelliController();
        new SensorServiceBroadcastReceiver() {
            @Override
            public void receivedData(ProvidedService providedService, Sensor sensor, Parcelable data) {
                if (data instanceof BatelliResultData && providedService != ProvidedService.FIRMWARE_UPDATE) {
                    answers.add(providedService.name());
                }
            }

            @Override
            public void sensorStopped(Sensor sensor) {
                answers.add("stopped");
            }
        }.registerForAllEvent(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        serviceController.destroy();
        syncThread.join();
    }

    @Test
    public void fullSyncStoresTheWatchsWorkoutsAndReportsEachStep() {
        BatelliMockConfiguration configuration = configuration("1.0.0");
        configuration.setMockSessionRecords(new BatelliMockSessionRecord[] {session(120, 10), session(130, 20)});
        bind();
        offerWatchServices();
        send(3, watch);
        connect(configuration, 0);

        assertEquals(Arrays.asList("5", "10", "6", "4:50", "4:100", "17:2", "9:2"), codes);
        List<CompletedWorkout> stored = get(CompletedWorkoutService.class).listByWorkoutStatus(WorkoutStatus.DOWNLOADED_FROM_BATELLI);
        assertEquals(Arrays.asList(20f, 10f), Arrays.asList(stored.get(0).getDistance(), stored.get(1).getDistance()));
        assertEquals(Arrays.asList("BATELLI_SESSION_DELETE_FINISHED", "BATELLI_UPLOAD_USER_CONFIG", "BATELLI_FINISH_SYNC"), answers);
        assertFalse(get(BatelliSharedPreferencesHelper.class).isDirty());
    }

    @Test
    public void cancelEndsTheSyncAndAWatchNotFoundIsAnError() {
        bind();
        send(3, watch);
        BatelliSyncServiceHelper.sendCancelSyncRequest(app, watch);
        startCommand();
        assertEquals(Arrays.asList("5", "8", "stopped"), merged());

        codes.clear();
        send(3, watch);
        // The connection fails, as when the watch is out of reach.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(1);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(Arrays.asList("5", "7:101"), codes);
    }

    @Test
    public void backgroundSyncsUploadWithoutPresyncAndStopStopsTheWatch() {
        BatelliSharedPreferencesHelper helper = get(BatelliSharedPreferencesHelper.class);
        helper.setSettingsChanged();
        bind();
        offerWatchServices();
        BatelliSyncServiceHelper.sendSyncConfigOnlyRequest(app, watch);
        startCommand();
        connect(configuration("1.0.0"), 0);
        assertFalse(helper.isSettingsChanged());

        get(BatelliWorkoutsService.class).addWorkout("w1");
        get(BatelliWorkoutsService.class).addWorkout("w2");
        helper.setWorkoutListChanged();
        BatelliSyncServiceHelper.sendSyncWorkoutsRequest(app, watch);
        startCommand();
        assertFalse(helper.isWorkoutListChanged());

        BatelliSyncServiceHelper.sendStopRequest(app, watch);
        startCommand();
        assertEquals(Arrays.asList("20", "10", "9:0", "9:0"), codes);
        assertEquals(Arrays.asList("BATELLI_UPLOAD_USER_CONFIG", "BATELLI_UPLOAD_WORKOUT", "BATELLI_UPLOAD_WORKOUT", "stopped"), answers);
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
        assertFalse(helper.isDirty());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.sync_notification_finished), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void firmwareUpgradeReportsProgressAndResyncsAfterTheRestart() {
        bind();
        offerWatchServices();
        send(15, watch);
        connect(configuration("1.0.0"), 0);
        int upload = codes.lastIndexOf("21:100");
        assertEquals("14", codes.get(0));
        assertTrue(upload > 1);
        assertEquals(Arrays.asList("12"), codes.subList(upload + 1, codes.size()));

        codes.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        connect(configuration("1.0.0"), 1);
        assertEquals(Arrays.asList("6", "10", "18"), codes);
    }

    @Test
    public void firmwareUpgradeTheWatchRefusesFails() {
        bind();
        offerWatchServices();
        send(15, watch);
        connect(configuration(new BatelliDataProvider().getBatelliFirmwareVersion()), 0);
        assertEquals(Arrays.asList("14", "11"), codes);
    }

    /** Starts the service with no command, as the screens do, and binds the recording client. */
    private void bind() {
        BatelliSyncServiceHelper.startService(app);
        Intent intent = shadowOf(app).getNextStartedService();
        serviceController = Robolectric.buildService(SensorSyncMessengerService.class, intent).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Sync-looper".equals(thread.getName()) && thread.isAlive()) {
                syncThread = (HandlerThread) thread;
            }
        }
        service = new Messenger(serviceController.get().onBind(intent));
        send(1, "ClientMessage");
    }

    private void startCommand() {
        serviceController.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();
    }

    private void send(int what, Object obj) {
        Message message = Message.obtain(null, what, obj);
        message.replyTo = client;
        try {
            service.send(message);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** The watch's GATT offers the characteristics its controller names. */
    private void offerWatchServices() {
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService gattService = new BluetoothGattService(new UUID(0, 1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String uuid : standIn.getRequiredCharacteristics()) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_WRITE));
                gattService.addCharacteristic(characteristic);
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
            shadowOf(gatt).addDiscoverableService(gattService);
        });
    }

    /** Connects the GATT made by the last start, after the app's controller reset the stand-in. */
    private void connect(BatelliMockConfiguration configuration, int connection) {
        standIn.mockSetConfiguration(configuration);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(connection);
        shadowOf(gatt).notifyConnection(watch.getAddress());
        idle();
    }

    private <T> T get(Class<T> type) {
        return RoboGuice.getInjector(app).getInstance(type);
    }

    private List<String> merged() {
        List<String> all = new ArrayList<String>(codes);
        all.addAll(answers);
        return all;
    }

    private void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(syncThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static BatelliMockConfiguration configuration(String firmware) {
        BatelliDeviceInfo info = new BatelliDeviceInfo();
        info.setValues("Lorvidex", "FIT SMART", "D1097654321", "1.0", firmware, firmware);
        BatelliMockConfiguration configuration = new BatelliMockConfiguration();
        configuration.setDeviceInfo(info);
        return configuration;
    }

    private static BatelliMockSessionRecord session(int heartRate, int distance) {
        BatelliMockSensorReading reading = new BatelliMockSensorReading();
        reading.setHeartRate((short) heartRate);
        reading.setDistance((short) distance);
        BatelliMockSessionRecord record = new BatelliMockSessionRecord();
        record.setSensorReading(new BatelliMockSensorReading[] {reading});
        return record;
    }

    /** Records each code with its argument where it has one. */
    private final class Recorder implements SyncServiceMessageHandler {

        @Override
        public void onProgressUpdate(Sensor sensor, int progress) {
            codes.add("4:" + progress);
        }

        @Override
        public void onPresyncStarted(Sensor sensor) {
            codes.add("5");
        }

        @Override
        public void onSensorStarted(Sensor sensor) {
            codes.add("10");
        }

        @Override
        public void onSyncStarted(Sensor sensor) {
            codes.add("6");
        }

        @Override
        public void onSyncError(Sensor sensor, int errorCode) {
            codes.add("7:" + errorCode);
        }

        @Override
        public void onSyncCancelled(Sensor sensor) {
            codes.add("8");
        }

        @Override
        public void onSyncFinished(Sensor sensor, int numberOfSessions) {
            codes.add("9:" + numberOfSessions);
        }

        @Override
        public void onDownloadFinished(Sensor sensor, int numberOfSessions) {
            codes.add("17:" + numberOfSessions);
        }

        @Override
        public void onFirmwareUpdateStarted(Sensor sensor) {
            codes.add("14");
        }

        @Override
        public void onFirmwareUploadSuccess(Sensor sensor) {
            codes.add("12");
        }

        @Override
        public void onFirmwareUpdateFailed(Sensor sensor) {
            codes.add("11");
        }

        @Override
        public void onFirmwareUpdateFinished(Sensor sensor) {
            codes.add("18");
        }

        @Override
        public void onFirmwareProgressUpdate(Sensor sensor, int progress) {
            codes.add("21:" + progress);
        }

        @Override
        public void onDirtySet() {
            codes.add("20");
        }
    }
}
