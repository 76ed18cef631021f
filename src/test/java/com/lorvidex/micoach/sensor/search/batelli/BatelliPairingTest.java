/*
 * Drives automatic FIT SMART pairing end to end. The tests tap the pairing screen's button, feed
 * advertisements by hand into the adapter's one LE scan callback, and finish or fail the GATT
 * connection themselves. They then check the status texts, colours, activity result and the sensor
 * that was stored. Two strategies are also run directly against the recording listener, whose
 * callbacks append to events. Their search rounds run on java.util.Timer threads, so timerOf finds
 * those threads, and waitFor polls in real time while idling the main looper so that work posted
 * from the timers runs on the test thread.
 */
package com.lorvidex.micoach.sensor.search.batelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.AdidasPieChartProgressBar;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensor.search.controller.DeviceSearchModelFactory;
import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.WatchRadio;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import roboguice.RoboGuice;

/**
 * Automatic FIT SMART pairing as BatelliPairingActivity runs it, through the watch's path on its
 * native stand-in with Robolectric's Bluetooth shadows as the radio, and the screen's progress
 * ring. The search rounds run on real timers, so the cases without a watch take their seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class BatelliPairingTest {

    /** Flags and the name the watch advertises. */
    private static final byte[] WATCH_RECORD = { 2, 0x01, 0x06, 10, 0x09, 'F', 'I', 'T', ' ', 'S', 'M', 'A', 'R', 'T' };

    /**
     * Enabled again in every setUp, so each test starts with a fresh adapter in the on state.
     */
    private BluetoothAdapter adapter;
    private BatelliPairingActivity activity;
    /**
     * Every text the status view is given, repeats included, in order; filled by the watcher that
     * setUp adds.
     */
    private final List<String> statuses = new ArrayList<String>();
    /**
     * Filled only by the listener below, so it records the strategy tests and stays empty in the
     * activity tests.
     */
    private final List<String> events = new ArrayList<String>();
    private final AutomaticPairingStrategy.AutomaticPairingListener listener = new AutomaticPairingStrategy.AutomaticPairingListener() {
        @Override
        public void onPairingStarted() {
            events.add("pairing");
        }

        @Override
        public void onSyncingStarted() {
            events.add("syncing");
        }

        @Override
        public void onAutomaticPairingFinished(Sensor model) {
            events.add("finished " + model.getAddress());
        }

        @Override
        public void onNoDeviceFound() {
            events.add("not found");
        }

        @Override
        public void onPairingOrSyncFailed() {
            events.add("failed");
        }
    };

    /**
     * The watcher is added after the activity is set up, so the first status, "Tap Pair when
     * ready", is never recorded; the first test checks it directly instead.
     */
    @Before
    public void setUp() {
        adapter = WatchRadio.enableBluetooth(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up at once.
        activity = Robolectric.buildActivity(BatelliPairingActivity.class).setup().get();
        status().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                statuses.add(text.toString());
            }
        });
    }

    @Test
    public void pairSearchesPairsSyncsAndReturnsTheWatch() {
        assertEquals("Tap Pair when ready", status().getText().toString());
        BatelliSharedPreferencesHelper helper = RoboGuice.getInjector(activity).getInstance(BatelliSharedPreferencesHelper.class);
        // Marked dirty so that the final isDirty check proves that a finished sync clears the
        // flag.
        helper.setDirty();
        // A real watch offers its controller's characteristics, which syncing needs.
        BluetoothDevice watch = watch("00:11:22:33:44:0A", true);
        button().performClick();
        // Runs the work the click posted, which registers the scan callback that scan() calls.
        idle();
        assertEquals("Cancel", button().getText().toString());
        scan(watch, -60);
        // Once a watch is found and pairing begins, the button is disabled until the attempt ends.
        assertFalse(button().isEnabled());
        // The strategy's connect made this GATT; nothing connects until the test notifies it.
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(watch.getAddress());
        idle();

        // "Syncing…" appears twice because the watcher records each text that is set, even one
        // equal to the last.
        assertEquals(List.of("Searching…", "Pairing…", "Syncing…", "Syncing…"), statuses);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The paired sensor comes back in the result intent under "extra_sensor" and is also
        // stored in SensorDatabase under BATELLI_SERVICE.
        Sensor sensor = shadowOf(activity).getResultIntent().getParcelableExtra("extra_sensor");
        assertEquals(watch.getAddress(), sensor.getAddress());
        assertEquals("D1090000001", sensor.getSerialNumber());
        assertEquals(sensor.toString(),
                new SensorDatabase(activity).getSensorForService(ProvidedService.BATELLI_SERVICE).toString());
        assertTrue(new LocalSettingsService(RuntimeEnvironment.getApplication()).isBatelliDualModeEnabledForWorkout());
        assertFalse(helper.isDirty());
    }

    @Test
    public void noWatchMeansNoDevicesFoundAndTryAgainCanFailToPair() throws InterruptedException {
        button().performClick();
        // The wake lock taken by the first attempt, kept so the test can show that retrying
        // releases it.
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        // Waits up to 30 s of real time while the timer runs its search rounds with no device to
        // find.
        waitFor(() -> "No devices found".equals(status().getText().toString()), 30);
        assertEquals(activity.getResources().getColor(R.color.automatic_pairing_gold), status().getCurrentTextColor());
        assertEquals("Try again", button().getText().toString());

        // Cleared so the list below holds only the second attempt's statuses.
        statuses.clear();
        button().performClick();
        idle();
        assertEquals("Searching…", status().getText().toString());
        // Retrying releases the first lock and takes a new one that is held.
        assertFalse(firstLock.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Not a real watch: it advertises the name but offers no controller characteristics.
        BluetoothDevice watch = watch("00:11:22:33:44:0B", false);
        scan(watch, -60);
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        // Calls the GATT callback directly with a disconnect and a nonzero status, so the
        // connection fails instead of completing.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle();

        // On failure the status turns red, the button offers "Try again" again and is enabled, and
        // the activity stays open.
        assertEquals(List.of("Searching…", "Pairing…", "Pairing failed"), statuses);
        assertEquals(activity.getResources().getColor(R.color.automatic_pairing_red), status().getCurrentTextColor());
        assertEquals("Try again", button().getText().toString());
        assertTrue(button().isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ringTakesANewWidthAndEachMeasuredSize() {
        // The ring from the inflated layout, so the test covers the widget as the screen
        // configures it.
        AdidasPieChartProgressBar ring = ring();
        ring.setCircleWidth(10f);
        ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 300, 300);
        final List<String> arcs = new ArrayList<String>();
        ring.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(oval.toShortString() + " " + paint.getStrokeWidth());
            }
        });
        // The arc's oval is inset by half the stroke width: 0 + 10/2 = 5 and 300 − 10/2 = 295, so
        // the stroke fits inside the view.
        assertEquals("[5.0,5.0][295.0,295.0] 10.0", arcs.get(0));

        // With the width unspecified and the height exact at 300, the measured width is 60; the
        // ring doesn't copy the height.
        ring.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(60, ring.getMeasuredWidth());
    }

    @Test
    public void ringMovesToTheLatestProgressWithoutWaitingForAnEarlierOne() throws InterruptedException {
        AdidasPieChartProgressBar ring = ring();
        // The first animation is 10 s long, far longer than the 3 s the wait below allows.
        ring.setAnimationLengthInMs(10000);
        ring.setAnimatedProgress(30);
        ring.setAnimationLengthInMs(100);
        ring.setAnimatedProgress(100);
        // Passes only if the 100 ms animation to 100 starts without waiting for the 10 s one to 30
        // to finish.
        waitFor(() -> ring.getProgress() == 100, 3);
    }

    @Test
    public void bestAverageRssiPairsTheStrongestFitSmart() throws InterruptedException {
        DeviceSearchModelFactory factory = RoboGuice.getInjector(activity).getInstance(DeviceSearchModelFactory.class);
        // The strategy is built directly with the recording listener, so its callbacks show up in
        // events.
        BestAvgRssiAutomaticPairingStrategy strategy = new BestAvgRssiAutomaticPairingStrategy(activity, listener, 2, factory);
        BluetoothDevice far = watch("00:11:22:33:44:0C", true);
        BluetoothDevice near = watch("00:11:22:33:44:0D", true);
        BluetoothDevice heartRate = adapter.getRemoteDevice("00:11:22:33:44:0E");
        // The first attempt's timer thread, kept to prove that starting again ends it.
        Thread firstTimer = timerOf(() -> strategy.startAutomaticPairing(SensorServiceFilter.BATELLI_SET));
        idle();
        // A strong reading taken during the first attempt, before the strategy is started again.
        scan(far, -40);
        // Trying again ends the last attempt's rounds and forgets its readings.
        Thread timer = timerOf(() -> strategy.startAutomaticPairing(SensorServiceFilter.BATELLI_SET));
        // Joins the first timer for up to a second; it must already be ending because of the
        // second start.
        firstTimer.join(1000);
        assertFalse(firstTimer.isAlive());
        idle();
        // Averages: far -67, near -62; the heart rate monitor is not a FIT SMART.
        scan(far, -70);
        // If the −40 from the first attempt were kept, far would average (−40 − 70 − 64) / 3 = −58
        // and beat near's −62.
        scan(near, -58);
        scan(heartRate, -40);
        scan(far, -64);
        scan(near, -66);
        // The first event, "pairing", only comes after the rounds end, so this waits up to 15 s of
        // real time.
        waitFor(() -> !events.isEmpty(), 15);
        assertEquals(near.getAddress(), strategy.sensor.getAddress());
        // Only the winner is connected; far never gets a GATT.
        assertTrue(shadowOf(far).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(near).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(near.getAddress());
        idle();
        assertEquals(List.of("pairing", "syncing", "finished " + near.getAddress()), events);
        // Ends the second attempt so its timer thread stops before the test does.
        strategy.cancelAutomaticPairing();
        timer.join(1000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void aWatchFoundAsTheFirstRoundEndsEndsTheSearch() throws InterruptedException {
        // roundEnding opens when the timer thread reaches the round's end; found opens once the
        // watch's hit has been delivered.
        CountDownLatch roundEnding = new CountDownLatch(1);
        CountDownLatch found = new CountDownLatch(1);
        // The first round's end waits on the timer thread, at most a second, for the watch's hit.
        Context context = new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                // Only the first call made on a Timer thread is held; later calls, and calls from
                // the test thread, pass straight through.
                if (Thread.currentThread().getName().startsWith("Timer") && roundEnding.getCount() > 0) {
                    roundEnding.countDown();
                    try {
                        // The wait is bounded at one second, so the test can't hang if the hit
                        // never comes.
                        found.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getApplicationContext();
            }
        };
        DeviceSearchModelFactory factory = RoboGuice.getInjector(activity).getInstance(DeviceSearchModelFactory.class);
        // Built on the wrapping context, so the strategy's calls for the application context pass
        // through the latch above.
        SelectFirstAutomaticPairingStrategy strategy = new SelectFirstAutomaticPairingStrategy(context, listener, 2, factory);
        Thread timer = timerOf(() -> strategy.startAutomaticPairing(SensorServiceFilter.BATELLI_SET));
        idle();
        // Holds until the timer thread is at the first round's end, which can take up to 15 s of
        // real time.
        assertTrue(roundEnding.await(15, TimeUnit.SECONDS));
        // The hit lands while the round is ending, on a watch with no controller characteristics.
        scan(watch("00:11:22:33:44:0F", false), -60);
        found.countDown();
        // The timer thread resumes and must finish within 5 s now that the search is over.
        timer.join(5000);
        idle();
        // Only "pairing" is reported, with no "not found", so the hit that arrived as the round
        // ended wins.
        assertEquals(List.of("pairing"), events);
        // No scan callback is left, so the search itself stopped.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Ends the pairing that was started so no work carries into later tests.
        strategy.cancelAutomaticPairing();
    }

    /** Runs a start of a strategy and gives the timer thread it made. */
    private static Thread timerOf(Runnable start) {
        // The thread set before the call is kept so that only threads the start created count;
        // java.util.Timer names its threads "Timer-" plus a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
                return thread;
            }
        }
        // Fails the test when the start created no new Timer thread, for example because it threw
        // before scheduling one.
        throw new AssertionError("no timer started");
    }

    /** A device that advertises as the watch; a real one offers its controller's characteristics. */
    private BluetoothDevice watch(String address, boolean real) {
        // The adapter's shadow hands out the device for the address; scanning and connecting are
        // all driven through this object.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (real) {
            // Only real watches get the characteristics; the others advertise the name but can't
            // be paired.
            WatchRadio.offerWatch(device);
        }
        return device;
    }

    private void scan(BluetoothDevice device, int rssi) {
        // Only the address ending in 0E gets the other record, so that device doesn't advertise
        // the watch's name; every other address advertises WATCH_RECORD.
        byte[] record = device.getAddress().endsWith("0E") ? new byte[] { 2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18 } : WATCH_RECORD;
        // Exactly one scan callback must be registered, so this fails when no search, or more than
        // one, is running.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, rssi, record);
        // Idling runs at once whatever the hit posted to the main looper.
        idle();
    }

    private TextView status() {
        return (TextView) activity.findViewById(R.id.automatic_batelli_pairing_status);
    }

    private AdidasPieChartProgressBar ring() {
        return (AdidasPieChartProgressBar) activity.findViewById(R.id.automatic_batelli_pairing_progress);
    }

    private Button button() {
        return (Button) activity.findViewById(R.id.automatic_batelli_pairing_button);
    }

    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is counted in real milliseconds, since the timers use the real clock and
        // not the looper's.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that becomes true at
            // the last poll still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            // Idling between polls runs the work that timer threads post to the main looper;
            // without it the condition could never change.
            idle();
        }
    }

    /**
     * Runs the main looper's tasks that are due now without moving its clock, so delayed tasks
     * such as timeouts stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
