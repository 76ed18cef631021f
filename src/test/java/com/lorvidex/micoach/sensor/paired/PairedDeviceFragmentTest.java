/*
 * Drives the paired devices screen inside HomeActivity against a real SensorSyncMessengerService
 * and Robolectric's Bluetooth shadows. Each test stores sensors in SensorDatabase and opens the
 * screen, then feeds in GATT connections, notifications and service starts by hand and reads back
 * the rows' texts. Setup builds the service, finds the looper thread it starts and routes the
 * app's bind to it. Every later step runs queued work through idle(), which turns both that thread
 * and the main looper. Service starts the app asks for only reach the service through
 * deliverServiceStarts(), and tearDown destroys the service and waits for its thread.
 */
package com.lorvidex.micoach.sensor.paired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorvidex.micoach.sensors.WatchRadio.addService;
import static com.lorvidex.micoach.sensors.WatchRadio.configuration;
import static com.lorvidex.micoach.sensors.WatchRadio.notifyValue;
import static com.lorvidex.micoach.sensors.WatchRadio.reading;
import static com.lorvidex.micoach.sensors.WatchRadio.session;
import static com.lorvidex.micoach.sensors.sensor.ProvidedService.BATELLI_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.batelli.BatelliDataProvider;
import com.lorvidex.micoach.batelli.controller.BatelliController;
import com.lorvidex.micoach.batelli.controller.BatelliMockSessionRecord;
import com.lorvidex.micoach.client.ui.Go.FinishedStatsSummaryScreen;
import com.lorvidex.micoach.client.ui.Track.HistoryListScreen;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.sensor.batelli.DevicePairSuccessActivity;
import com.lorvidex.micoach.sensor.batelli.DeviceSettingsActivity;
import com.lorvidex.micoach.sensor.batelli.WorkoutsActivity;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.sync.BatelliSyncServiceHelper;
import com.lorvidex.micoach.sensor.batelli.sync.SensorSyncMessengerService;
import com.lorvidex.micoach.sensor.batelli.tutorials.TutorialsActivity;
import com.lorvidex.micoach.sensor.search.AddDeviceActivity;
import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.WatchRadio;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.micoach.ui.home.HomeActivity;
import com.lorvidex.micoach.ui.home.HomeFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import roboguice.RoboGuice;

/**
 * The paired devices screen, opened as HomeActivity opens it, with the sync service bound,
 * Robolectric's Bluetooth shadows as the radio and the FIT SMART stand-in as the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class PairedDeviceFragmentTest {

    /**
     * The three addresses differ, so each sensor gets its own remote device, and connect(),
     * connectWatch() and failConnection() look up its GATT connections by address.
     */
    private final Sensor watch = new Sensor("00:11:22:33:44:0B", "FIT SMART", 0, EnumSet.of(BATELLI_SERVICE));
    private final Sensor hrm = new Sensor("00:11:22:33:44:01", "HRM1", 0, EnumSet.of(ProvidedService.HEART_RATE));
    private final Sensor speedCell = new Sensor("00:11:22:33:44:02", "SPEED", 0, EnumSet.of(ProvidedService.STRIDE));
    private Application app;
    private BluetoothAdapter adapter;
    private ServiceController<SensorSyncMessengerService> service;
    private HandlerThread syncThread;
    private ActivityController<HomeActivity> controller;
    private Activity activity;
    private ExpandableListView list;
    /**
     * mockWatch() sets on this controller the firmware and sessions the watch is given for the
     * next connection.
     */
    private final BatelliController standIn = new BatelliController();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The adapter is kept for remote device lookups and for turning Bluetooth off and on in
        // the error test.
        adapter = WatchRadio.enableBluetooth(app);
        // Only create() runs here: starts are delivered later through deliverServiceStarts(), and
        // binds go through the shadow set up below.
        service = Robolectric.buildService(SensorSyncMessengerService.class).create();
        // The service's looper thread is found by name among the live threads. If none matches,
        // syncThread stays null and both idle() and tearDown() fail with a NullPointerException.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Sync-looper".equals(thread.getName()) && thread.isAlive()) {
                syncThread = (HandlerThread) thread;
            }
        }
        // Any bindService call for this component now gets this service's binder, so the fragment
        // talks to the same instance the test hands starts to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorSyncMessengerService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() throws InterruptedException {
        service.destroy();
        // join() blocks until the sync thread ends, so each test finishes only once destroy() has
        // let that looper stop.
        syncThread.join();
    }

    @Test
    public void listShowsThePairedSensorsWithLiveValuesAndOpensTheirScreens() {
        // The sensors are stored out of display order, yet the list below still comes out as FIT
        // SMART, HRM1, SPEED.
        store(ProvidedService.STRIDE, speedCell);
        store(ProvidedService.HEART_RATE, hrm);
        store(BATELLI_SERVICE, watch);
        open();
        // Each connect() returns the GATT the screen opened, so notifications can be sent on it
        // later.
        BluetoothGatt heartRate = connect(hrm, 0x180D, 0x2A37);
        BluetoothGatt speed = connect(speedCell, 0x1814, 0x2A53);
        assertEquals("FIT SMART|HRM1|SPEED|", texts(R.id.paired_device_AdidasTextView_deviceName));

        // Expanding HRM1 puts its three value rows right under it. Each group is collapsed again
        // before the next one opens, because list positions count the expanded child rows.
        click(1);
        notifyValue(heartRate, 0x180D, 0x2A37, new byte[] {0x00, 72});
        // The battery notification of 40 replaces the 85 read at connect, giving 40% in the row.
        notifyValue(heartRate, 0x180F, 0x2A19, new byte[] {40});
        idle();
        assertEquals("72.0 bpm|SN-1|40%|", texts(R.id.paired_device_child_AdidasTextView_value));
        click(1);
        click(2);
        // 3 m/s is a pace of 5:33 min/km.
        notifyValue(speed, 0x1814, 0x2A53, new byte[] {0x00, 0x00, 0x03, 90});
        idle();
        // 1000 m at 3 m/s takes 333.3 s, that is 5 min 33 s. The battery stays at the 85% read at
        // connect, since no battery notification is sent for this sensor.
        assertEquals("5:33 min/km|SN-1|85%|", texts(R.id.paired_device_child_AdidasTextView_value));
        click(2);
        // Paused without a stop, as by a dialog over the screen: the values go on coming in.
        controller.pause().resume();
        idle();
        click(1);
        notifyValue(heartRate, 0x180D, 0x2A37, new byte[] {0x00, 80});
        idle();
        // Only the start is checked: the new heart rate must show after pause and resume.
        assertTrue(texts(R.id.paired_device_child_AdidasTextView_value).startsWith("80.0 bpm|"));
        click(1);

        // Group 0 is the watch. Its child rows at positions 1 to 3 open workouts, device settings
        // and tutorials, each given the watch as a DeviceInfo extra.
        click(0);
        Class<?>[] screens = {WorkoutsActivity.class, DeviceSettingsActivity.class, TutorialsActivity.class};
        for (int child = 0; child < 3; child++) {
            // With group 0 expanded and at the top, the on-screen row index and the flat position
            // are the same number.
            list.performItemClick(list.getChildAt(child + 1), child + 1, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[child].getName(), started.getComponent().getClassName());
            assertEquals("FIT SMART", ((DeviceInfo) started.getSerializableExtra("device_intent_name")).getName());
        }
        // The add row sits outside the list and opens AddDeviceActivity.
        activity.findViewById(R.id.paired_device_add_layout).performClick();
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyListOpensAddDeviceOnlyTheFirstTime() {
        // With nothing stored, opening the screen at once starts AddDeviceActivity.
        open();
        Intent addDevice = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), addDevice.getComponent().getClassName());
        // After the add device screen is cancelled and the screen resumes, it does not start it
        // again. It asks HomeActivity for the home fragment instead.
        shadowOf(activity).receiveResult(addDevice, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeFragment.TAG, home.getStringExtra("OPENING_FRAGMENT_TAG"));
        // HomeActivity is singleTop: the intent comes to it and swaps this screen for the home one.
        controller.newIntent(home);
        // The fragment swap stays a pending transaction until it is executed here.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(PairedDeviceFragment.TAG));
    }

    @Test
    public void aSwipedRowCanBeUndoneAndIsRemovedForGoodOtherwise() {
        store(ProvidedService.HEART_RATE, hrm);
        store(ProvidedService.STRIDE, speedCell);
        // The SDM setting is turned on so the end of the test can show that removing the speed
        // cell turns it off.
        LocalSettingsService settings = get(LocalSettingsService.class);
        settings.setSDMEnabledForWorkout(true);
        open();
        BluetoothGatt speed = connect(speedCell, 0x1814, 0x2A53);

        // Row 1 is SPEED, since HRM1 sorts first. The row leaves the list at once and an undo
        // popup appears.
        swipe(1);
        assertEquals("HRM1|", texts(R.id.paired_device_AdidasTextView_deviceName));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(R.string.device_removed), ((TextView) popup.findViewById(R.id.elv_undo_popup_text)).getText());
        // Undo puts the row back, and the later checks show the sensor is still removable.
        popup.findViewById(R.id.elv_undo_popup_button).performClick();
        idle();
        assertEquals("HRM1|SPEED|", texts(R.id.paired_device_AdidasTextView_deviceName));

        swipe(1);
        // Waiting 5 s after the second swipe lets the removal go through. The stored sensor, the
        // SDM setting, the GATT connection and the running sensor are then all gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
        assertNull(get(SensorDatabase.class).getSensorForService(ProvidedService.STRIDE));
        assertFalse(settings.isSDMEnabledForWorkout());
        assertTrue(shadowOf(speed).isClosed());
        assertFalse(get(SensorService.class).getRunningSensors().contains(speedCell));
    }

    @Test
    public void syncShowsItsStepsAndOpensTheDownloadedWorkouts() {
        store(BATELLI_SERVICE, watch);
        WatchRadio.offerWatch(adapter.getRemoteDevice(watch.getAddress()));
        open();
        // The sync button is on row 0, the watch's row.
        syncButton().performClick();
        idle();
        assertEquals(app.getString(R.string.sync_notification_connecting), progressMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PairedDevices_LinearLayout_syncNotification).getVisibility());
        // The user leaves while the watch connects: the end shows on return, once.
        controller.pause().stop();
        // The screen was stopped before the connection, so the summary waits for the return. It
        // starts on restart and resume, and a second stop and resume starts nothing. Connection 0
        // is the watch's first GATT, reporting one session of 1500 m.
        connectWatch(0, "1.0.0", 1);
        controller.restart().resume();
        idle();
        // The session became one completed workout, and the summary intent carries its timestamp.
        long workoutTs = get(CompletedWorkoutService.class).list().get(0).getWorkoutTs();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(workoutTs, summary.getLongExtra("workout_ts", 0));
        controller.pause().stop().restart().resume();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Activity summaryScreen = Robolectric.buildActivity(FinishedStatsSummaryScreen.class, summary).setup().get();
        // The 1500 m reading shows as 1.50 km.
        assertEquals("1.50 km", ((TextView) summaryScreen.findViewById(R.id.summary_bar_distance)).getText());
        // Showing the summary stores its timestamp in the user settings.
        assertEquals(workoutTs, get(LocalSettingsService.class).getRawUserInfoLong(6369347107918412502L, -1));

        // The summary shown, only the workout of a later sync is new: its summary opens.
        mockWatch("1.0.0", 1);
        syncButton().performClick();
        idle();
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishedStatsSummaryScreen.class.getName(), second.getComponent().getClassName());
        // Building this summary screen too marks the second workout as shown before the next sync.
        Robolectric.buildActivity(FinishedStatsSummaryScreen.class, second).setup();

        // With two new sessions, the screen shows a count message instead of a summary, hides the
        // spinner and opens the history list.
        mockWatch("1.0.0", 2);
        syncButton().performClick();
        idle();
        assertEquals(app.getString(R.string.x_new_workouts, 2), progressMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.device_item_progress).getVisibility());
        Intent history = shadowOf(activity).getNextStartedActivity();
        HistoryListScreen historyScreen = Robolectric.buildActivity(HistoryListScreen.class, history).setup().get();
        // Four workouts in all: one from the first sync, one from the second and two from the
        // third.
        assertEquals(4, historyScreen.getListView().getCount());
        // Position 3, the last row, is the first sync's workout.
        historyScreen.getListView().performItemClick(null, 3, 0);
        assertEquals(workoutTs, shadowOf(historyScreen).getNextStartedActivity().getLongExtra("workout_ts", 0));
    }

    @Test
    public void errorsAndCancelEndTheSyncOnTheRow() {
        store(BATELLI_SERVICE, watch);
        open();
        // With Bluetooth off, the sync ends at once as cancelled and the spinner hides.
        shadowOf(adapter).setEnabled(false);
        syncButton().performClick();
        idle();
        assertEquals(app.getString(R.string.sync_notification_cancelled), progressMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.device_item_progress).getVisibility());

        shadowOf(adapter).setEnabled(true);
        syncButton().performClick();
        idle();
        // The connection fails with status 133 and a disconnect. The row then shows "device not
        // found" and the bar a failed sync.
        failConnection(0);
        assertEquals(app.getString(R.string.device_not_found), progressMessage());
        assertEquals(app.getString(R.string.notification_bar_sync_failed), barText());

        syncButton().performClick();
        idle();
        // A second press while the sync runs cancels it. The cancel goes out as a service start,
        // so it has to be delivered before the row shows it.
        syncButton().performClick();
        deliverServiceStarts();
        assertEquals(app.getString(R.string.sync_notification_cancelled), progressMessage());
    }

    @Test
    public void backgroundSyncsAndStopShowOnTheScreen() {
        store(BATELLI_SERVICE, watch);
        WatchRadio.offerWatch(adapter.getRemoteDevice(watch.getAddress()));
        BatelliSharedPreferencesHelper helper = get(BatelliSharedPreferencesHelper.class);
        open();
        // Both requests reach the service while the screen is stopped, each as a start delivered
        // by hand, and the row shows the outcome on return.
        controller.pause().stop();
        helper.setSettingsChanged();
        BatelliSyncServiceHelper.sendSyncConfigOnlyRequest(app, watch);
        deliverServiceStarts();
        connectWatch(0, "1.0.0", 0);
        BatelliSyncServiceHelper.sendStopRequest(app, watch);
        deliverServiceStarts();
        controller.restart().resume();
        idle();
        // The last sync row reads the last sync text plus "just now", and the bar stays hidden
        // after this successful sync.
        assertEquals(app.getString(R.string.last_sync) + " " + app.getString(R.string.just_now),
                texts(R.id.paired_device_AdidasTextView_lastSync).replace("|", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.PairedDevices_NotificationBar_notificationBar).getVisibility());

        // A workout list sync that can't reach the watch leaves the changes to sync: a warning.
        controller.pause().stop();
        helper.setWorkoutListChanged();
        BatelliSyncServiceHelper.sendSyncWorkoutsRequest(app, watch);
        deliverServiceStarts();
        // The watch's second GATT, index 1, fails. The workout list change is left unsynced and
        // the bar names the watch.
        failConnection(1);
        controller.restart().resume();
        idle();
        assertEquals(app.getString(R.string.notification_bar_sync_dev, "FIT SMART"), barText());
    }

    @Test
    public void aNewWatchWithOtherFirmwareIsUpgradedAndRestarts() {
        store(BATELLI_SERVICE, watch);
        WatchRadio.offerWatch(adapter.getRemoteDevice(watch.getAddress()));
        open();
        // Set before pairing, so the paired watch carries firmware 1.0.0, the same version the
        // connection below reports.
        watch.setFirmwareVersion("1.0.0");
        pairNewWatch();
        // This connection leads the row to report that the watch is restarting for its firmware.
        connectWatch(0, "1.0.0", 0);
        assertEquals(app.getString(R.string.sync_notification_firmware_restarting), progressMessage());

        // After 15 s on the main looper a second connection, index 1, is reported. The row then
        // shows the firmware as updated and the spinner hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        connectWatch(1, "1.0.0", 0);
        assertEquals(app.getString(R.string.sync_notification_firmware_updated), progressMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.device_item_progress).getVisibility());
    }

    @Test
    public void aFailedUpgradeUnpairsTheWatchAndReopensTheScreen() {
        store(BATELLI_SERVICE, watch);
        WatchRadio.offerWatch(adapter.getRemoteDevice(watch.getAddress()));
        open();
        pairNewWatch();
        // This time the watch reports the version BatelliDataProvider returns, and the upgrade
        // ends as failed.
        connectWatch(0, new BatelliDataProvider().getBatelliFirmwareVersion(), 0);
        assertEquals(app.getString(R.string.sync_notification_firmware_failed), progressMessage());
        assertEquals(app.getString(R.string.notification_bar_sync_failed), barText());
        // The failure also removes the watch from SensorDatabase.
        assertNull(get(SensorDatabase.class).getSensorForService(BATELLI_SERVICE));
        // Within 4 s, HomeActivity is started again with the paired devices fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(PairedDeviceFragment.TAG, shadowOf(activity).getNextStartedActivity().getStringExtra("OPENING_FRAGMENT_TAG"));
    }

    /** Adds the watch as the user does: the add device and pair success screens return it. */
    private void pairNewWatch() {
        // Clicking add starts AddDeviceActivity. Answering it with the watch then starts
        // DevicePairSuccessActivity.
        activity.findViewById(R.id.paired_device_add_layout).performClick();
        Intent result = new Intent().putExtra("extra_sensor", watch);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        Intent pairSuccess = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePairSuccessActivity.class.getName(), pairSuccess.getComponent().getClassName());
        // The pair success result is delivered while the screen is stopped, as when that screen
        // covered this one, and picked up on restart and resume.
        controller.pause().stop();
        shadowOf(activity).receiveResult(pairSuccess, Activity.RESULT_OK, result);
        controller.restart().resume();
        idle();
    }

    private void open() {
        // HomeActivity opens the fragment named by this extra.
        Intent intent = new Intent(app, HomeActivity.class).putExtra("OPENING_FRAGMENT_TAG", PairedDeviceFragment.TAG);
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        activity = controller.get();
        list = (ExpandableListView) activity.findViewById(R.id.paired_devices_expandable_listview);
        // Opening the screen can ask for service starts, and they are handed over here.
        deliverServiceStarts();
    }

    private void store(ProvidedService providedService, Sensor sensor) {
        get(SensorDatabase.class).setSensorForService(providedService, sensor);
    }

    private void click(int position) {
        // position is a flat list position: an expanded group's children come right after it and
        // push later groups down.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    private void swipe(int position) {
        View row = list.getChildAt(position);
        // The swipe runs across the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe moves leftward from 90% to 10% of the row width, as events at 0, 10, 20 and 30
        // ms. The second MOVE repeats the end point before UP.
        float[] xs = {0.9f, 0.7f, 0.1f, 0.1f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], xs[i] * row.getWidth(), y, 0));
        }
        // 300 ms on the main looper lets the row's removal run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idle();
    }

    private View syncButton() {
        // Row 0 is the watch in every test that syncs.
        return list.getChildAt(0).findViewById(R.id.paired_device_refresh_ImageButton);
    }

    private String progressMessage() {
        return texts(R.id.paired_device_AdidasTextView_progress_message).replace("|", "");
    }

    private String barText() {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.PairedDevices_NotificationBar_notificationBar);
        // Returns null when the bar is hidden, so a test expecting a message fails rather than
        // reading old text.
        return bar.getVisibility() == View.VISIBLE ? ((TextView) bar.getChildAt(0)).getText().toString() : null;
    }

    /** The texts of the rows' visible views with the id, each followed by "|". */
    private String texts(int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Rows without the view, or with it hidden, are skipped. For example, the expanded
            // HRM1 group gives "72.0 bpm|SN-1|40%|".
            if (view != null && view.getVisibility() == View.VISIBLE) {
                texts.append(((TextView) view).getText()).append('|');
            }
        }
        return texts.toString();
    }

    /** Connects the screen's GATT to a sensor with the profile, battery 85 and serial SN-1. */
    private BluetoothGatt connect(Sensor sensor, int profile, int measurement) {
        // GATT 0 is the first connection the screen made to this device.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(sensor.getAddress())).getBluetoothGatts().get(0);
        addService(gatt, profile, measurement, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        // The battery characteristic holds 85, shown as 85% until a notification replaces it.
        addService(gatt, 0x180F, 0x2A19, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[] {85});
        addService(gatt, 0x180A, 0x2A25, BluetoothGattCharacteristic.PROPERTY_READ, "SN-1".getBytes());
        // Reporting the connection lets the app read the added services, and idle() runs that work
        // to the end.
        shadowOf(gatt).notifyConnection(sensor.getAddress());
        idle();
        return gatt;
    }

    /** Connects the watch's GATT of a start, after the app's controller reset the stand-in. */
    private void connectWatch(int connection, String firmware, int sessions) {
        mockWatch(firmware, sessions);
        // connection counts the GATTs made to the watch in order: 0 for the first, 1 for the next.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(watch.getAddress())).getBluetoothGatts().get(connection);
        shadowOf(gatt).notifyConnection(watch.getAddress());
        idle();
    }

    /** The watch runs the firmware and holds the sessions, each of one 1500 m reading. */
    private void mockWatch(String firmware, int sessions) {
        BatelliMockSessionRecord[] records = new BatelliMockSessionRecord[sessions];
        // Every slot holds the same record, a session with one 1500 m reading. sessions 0 gives an
        // empty array.
        Arrays.fill(records, session(reading(0, 0, 1500, 0)));
        standIn.mockSetConfiguration(configuration(firmware, records));
    }

    private void failConnection(int connection) {
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(watch.getAddress())).getBluetoothGatts().get(connection);
        // Calls the app's GATT callback directly with status 133 and the disconnected state.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    /** Hands the service the starts the app asked for (BatelliSyncServiceHelper). */
    private void deliverServiceStarts() {
        Intent intent;
        // getNextStartedService() takes each queued start off the queue. The loop therefore ends
        // only once every start is delivered, including ones asked for while delivering.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every start is given flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    private <T> T get(Class<T> type) {
        return RoboGuice.getInjector(app).getInstance(type);
    }

    private void idle() {
        // Three rounds are run because work moves between the threads: a message the sync thread
        // posts to the main looper can post back again, and a single round would leave that unrun.
        for (int i = 0; i < 3; i++) {
            shadowOf(syncThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
