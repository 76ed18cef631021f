/*
 * Runs SensorSyncMessengerService under Robolectric with its own "Sync-looper" thread and talks to
 * a watch simulated through WatchRadio's Bluetooth shadows. The steps in each test always come in
 * the same order. bind() starts and binds the service and registers the recording client. Requests
 * then go in through send(), or through a BatelliSyncServiceHelper call followed by
 * startCommand(), and connect() sets the watch configuration on BatelliController and reports the
 * GATT connection. Replies land in codes and broadcast results in answers, and idle() drains both
 * loopers in turns because work passes between them. tearDown destroys the service and waits for
 * its thread to end.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorvidex.micoach.sensors.WatchRadio.configuration;
import static com.lorvidex.micoach.sensors.WatchRadio.reading;
import static com.lorvidex.micoach.sensors.WatchRadio.session;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.batelli.controller.BatelliController;
import com.lorvidex.micoach.batelli.controller.BatelliMockConfiguration;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutStatus;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliWorkoutsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.sensors.WatchRadio;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.BatelliResultData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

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
 * through BatelliSyncServiceHelper, bound by a client Messenger that records the codes it is sent
 * ("what", or "what:arg1" when arg1 is not 0), with the FIT SMART stand-in behind Robolectric's
 * Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSyncMessengerServiceTest {

    /**
     * Filled by the client's handler in arrival order, so assertions check both the codes and
     * their order.
     */
    private final List<String> codes = new ArrayList<String>();
    /** The watch's answers to the requests that have no code of their own, and the watch's stops. */
    private final List<String> answers = new ArrayList<String>();
    /**
     * Its address selects the shadow BluetoothDevice, and the sensor itself is the obj of each
     * request message.
     */
    private final Sensor watch = new Sensor("00:11:22:33:44:0B", "FIT SMART", 0, EnumSet.of(ProvidedService.BATELLI_SERVICE));
    private Application app;
    private BluetoothDevice device;
    /** The stand-in plays one watch: this controller sets its mock configuration. */
    private BatelliController standIn;
    /**
     * bind() sets the service fields; a test that never calls bind() leaves them null, and
     * tearDown skips the teardown.
     */
    private ServiceController<SensorSyncMessengerService> serviceController;
    private HandlerThread syncThread;
    private Messenger service;
    /**
     * The handler runs on the main looper, so replies are recorded only when idle() drains that
     * looper.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 4 and arg1 50 is recorded as "4:50", and one with arg1 0 as just
            // its what.
            codes.add(msg.arg1 == 0 ? String.valueOf(msg.what) : msg.what + ":" + msg.arg1);
        }
    });

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GATTs the service opens to this device can later be fetched by index through its shadow.
        device = WatchRadio.enableBluetooth(app).getRemoteDevice(watch.getAddress());
        standIn = new BatelliController();
        new SensorServiceBroadcastReceiver() {
            @Override
            public void receivedData(ProvidedService providedService, Sensor sensor, Parcelable data) {
                // Only BatelliResultData counts, and firmware update results are left out, so
                // answers holds one service name per finished request.
                if (data instanceof BatelliResultData && providedService != ProvidedService.FIRMWARE_UPDATE) {
                    answers.add(providedService.name());
                }
            }

            @Override
            public void sensorStopped(Sensor sensor) {
                // A stop is recorded as "stopped" in the same list, after any results that came
                // before it.
                answers.add("stopped");
            }
        }.registerForAllEvent(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // serviceController is set only by bind(), so tests that bind nothing skip this.
        if (serviceController != null) {
            serviceController.destroy();
            // join waits until the sync thread has ended, so no thread carries over into the next
            // test.
            syncThread.join();
        }
    }

    @Test
    public void fullSyncStoresTheWatchsWorkoutsAndReportsEachStep() {
        bind();
        WatchRadio.offerWatch(device);
        send(3, watch);
        // The watch is given firmware "1.0.0" and two sessions of one reading each.
        connect(configuration("1.0.0", session(reading(120, 0, 10, 0)), session(reading(130, 0, 20, 0))), 0);

        // Exact order matters: each step's code is expected once and in this sequence.
        assertEquals(Arrays.asList("5", "10", "6", "4:50", "4:100", "17:2", "9:2"), codes);
        List<CompletedWorkout> stored = get(CompletedWorkoutService.class).listByWorkoutStatus(WorkoutStatus.DOWNLOADED_FROM_BATELLI);
        // The second session comes first in the stored list: distances 20 then 10, from the
        // readings' third arguments.
        assertEquals(Arrays.asList(20f, 10f), Arrays.asList(stored.get(0).getDistance(), stored.get(1).getDistance()));
        assertEquals(Arrays.asList("BATELLI_SESSION_DELETE_FINISHED", "BATELLI_UPLOAD_USER_CONFIG", "BATELLI_FINISH_SYNC"), answers);
        // A full sync clears the dirty flag.
        assertFalse(get(BatelliSharedPreferencesHelper.class).isDirty());
    }

    @Test
    public void cancelEndsTheSyncAndAWatchNotFoundIsAnError() {
        bind();
        send(3, watch);
        // The cancel is queued as a started-service intent and reaches the service only through
        // startCommand().
        BatelliSyncServiceHelper.sendCancelSyncRequest(app, watch);
        startCommand();
        // merged() puts all codes before all answers, so this checks the order within each list,
        // not how they interleave.
        assertEquals(Arrays.asList("5", "8", "stopped"), merged());

        codes.clear();
        BatelliSharedPreferencesHelper helper = get(BatelliSharedPreferencesHelper.class);
        helper.setSettingsChanged();
        send(3, watch);
        // The connection fails, as when the watch is out of reach.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(1);
        // Status 133 with STATE_DISCONNECTED is reported as the connection's outcome.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        // The failed connection ends in code 7 with arg1 101.
        assertEquals(Arrays.asList("5", "20", "7:101"), codes);
        // Nothing reached the watch: still no last sync, and the warning stays.
        assertEquals(0, helper.getCleanDate());
        assertTrue(helper.isDirty());
    }

    @Test
    public void userConfigurationCarriesTheProfilesWeightAndHeight() {
        get(UserProfileService.class).updateWeight(64.5f);
        get(UserProfileService.class).updateHeight(171f);
        List<Parcelable> uploads = new ArrayList<Parcelable>();
        // The subclass records each upload in place of sending it, so the configuration can be
        // read directly.
        BatelliUserConfigSyncStrategy strategy = new BatelliUserConfigSyncStrategy() {
            @Override
            protected void addRequest(ProvidedService service, Parcelable data) {
                uploads.add(data);
            }
        };
        // The strategy was built with new, so its injected fields are filled here before
        // addRequests runs.
        RoboGuice.getInjector(app).injectMembers(strategy);
        strategy.addRequests();
        BatelliUserConfiguration configuration = (BatelliUserConfiguration) uploads.get(0);
        // A weight of 64.5 is expected as 65, so the weight is rounded rather than cut off, and
        // 171 stays 171.
        assertEquals(Arrays.asList(65, 171), Arrays.asList(configuration.getWeight(), configuration.getHeight()));
    }

    @Test
    public void backgroundSyncsUploadWithoutPresyncAndStopStopsTheWatch() {
        BatelliSharedPreferencesHelper helper = get(BatelliSharedPreferencesHelper.class);
        // The flag is raised before the request so the config-only sync has a change to upload and
        // clear.
        helper.setSettingsChanged();
        bind();
        WatchRadio.offerWatch(device);
        BatelliSyncServiceHelper.sendSyncConfigOnlyRequest(app, watch);
        startCommand();
        // Index 0: the config-only request opens the first GATT to the device.
        connect(configuration("1.0.0"), 0);
        assertFalse(helper.isSettingsChanged());

        get(BatelliWorkoutsService.class).addWorkout("w1");
        get(BatelliWorkoutsService.class).addWorkout("w2");
        helper.setWorkoutListChanged();
        // Two stored workouts give two BATELLI_UPLOAD_WORKOUT answers and two "9" codes.
        BatelliSyncServiceHelper.sendSyncWorkoutsRequest(app, watch);
        startCommand();
        assertFalse(helper.isWorkoutListChanged());

        BatelliSyncServiceHelper.sendStopRequest(app, watch);
        // The stop is expected to close GATT 0, the one both uploads used, and to be reported as
        // "stopped".
        startCommand();
        assertEquals(Arrays.asList("20", "10", "9", "9"), codes);
        assertEquals(Arrays.asList("BATELLI_UPLOAD_USER_CONFIG", "BATELLI_UPLOAD_WORKOUT", "BATELLI_UPLOAD_WORKOUT", "stopped"), answers);
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
        assertFalse(helper.isDirty());
        // The first notification posted is expected to carry the finished text once the stop has
        // run.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.sync_notification_finished), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void firmwareUpgradeReportsProgressAndResyncsAfterTheRestart() {
        bind();
        WatchRadio.offerWatch(device);
        // Command 15 is sent first, so its first reply must be "14".
        send(15, watch);
        // An end of sync, as the screen sends when Bluetooth is off, finds no sync to end.
        send(16, watch);
        connect(configuration("1.0.0"), 0);
        // The last "21:100" must come after the first two codes and be followed only by "12".
        int upload = codes.lastIndexOf("21:100");
        assertEquals("14", codes.get(0));
        assertTrue(upload > 1);
        assertEquals(Arrays.asList("12"), codes.subList(upload + 1, codes.size()));

        codes.clear();
        // Moving the main looper 15 seconds ahead runs the delayed work that reconnects, which
        // opens GATT 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        connect(configuration("1.0.0"), 1);
        assertEquals(Arrays.asList("6", "10", "18"), codes);
    }

    /** Starts the service with no command, as the screens do, and binds the recording client. */
    private void bind() {
        BatelliSyncServiceHelper.startService(app);
        Intent intent = shadowOf(app).getNextStartedService();
        // startCommand gets flags 0 and start id 1; later commands use start id 2.
        serviceController = Robolectric.buildService(SensorSyncMessengerService.class, intent).create().startCommand(0, 1);
        // The service creates its "Sync-looper" thread itself, so it is found by name among the
        // live threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Sync-looper".equals(thread.getName()) && thread.isAlive()) {
                syncThread = (HandlerThread) thread;
            }
        }
        // onBind is called directly, and the Messenger wraps the binder it returns, so messages
        // reach the service's handler.
        service = new Messenger(serviceController.get().onBind(intent));
        // This first message, what 1, goes out before any request and sets client as the reply
        // target, as every send does.
        send(1, "ClientMessage");
    }

    private void startCommand() {
        // The intent queued by the last BatelliSyncServiceHelper call is delivered with start id
        // 2.
        serviceController.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();
    }

    private void send(int what, Object obj) {
        // No target is given here; Messenger.send delivers the message to the service's handler.
        Message message = Message.obtain(null, what, obj);
        message.replyTo = client;
        try {
            service.send(message);
        } catch (android.os.RemoteException e) {
            // The checked RemoteException is rethrown unchecked so the tests need not declare it.
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** Connects the GATT made by the last start, after the app's controller reset the stand-in. */
    private void connect(BatelliMockConfiguration configuration, int connection) {
        // The configuration must be set before the connection is reported, since the connection is
        // what makes the sync run against it.
        standIn.mockSetConfiguration(configuration);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(connection);
        // Reporting the connection drives the GATT callback the service registered for this
        // device.
        shadowOf(gatt).notifyConnection(watch.getAddress());
        idle();
    }

    private <T> T get(Class<T> type) {
        return RoboGuice.getInjector(app).getInstance(type);
    }

    private List<String> merged() {
        // Codes come first and answers after them, so how the two lists interleave is lost.
        List<String> all = new ArrayList<String>(codes);
        all.addAll(answers);
        return all;
    }

    private void idle() {
        // Each pass drains the sync looper and then the main one, and repeating lets work posted
        // from one to the other in an earlier pass run as well.
        for (int i = 0; i < 3; i++) {
            shadowOf(syncThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
