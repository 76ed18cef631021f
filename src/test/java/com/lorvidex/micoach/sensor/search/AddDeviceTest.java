/*
 * Covers the add device flow across three activities. AddDeviceActivity has a looping carousel and
 * its pair, shop and Bluetooth prompt buttons. DeviceSearchActivity filters scan results by device
 * type and pairs the picked sensor over GATT, and DevicePairSuccessActivity returns the watch.
 * Scan results are fed through the adapter shadow's LE scan callback with advertisements built by
 * record(). idle() runs the main looper after each step so posted work is done before the asserts.
 */
package com.lorvidex.micoach.sensor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorvidex.micoach.sensors.WatchRadio.addService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensor.batelli.DevicePairSuccessActivity;
import com.lorvidex.micoach.sensor.search.batelli.BatelliPairingActivity;
import com.lorvidex.micoach.sensors.WatchRadio;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.viewpagerindicator.IconPageIndicator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Adding a device: the carousel of AddDeviceActivity, the search and pick of DeviceSearchActivity
 * with Robolectric's Bluetooth shadows as the radio, and the pair success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Bluetooth is on for every test; the prompt test turns it off again.
        adapter = WatchRadio.enableBluetooth(RuntimeEnvironment.getApplication());
    }

    @Test
    public void carouselLoopsOverTheDevicesAndOpensTheirSearchOrShop() {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.circuled_pager);
        IconPageIndicator indicator = (IconPageIndicator) activity.findViewById(R.id.circuled_indicator);
        // Eight pages for four devices: pages 2 to 5 are the devices, and the outer pages are
        // copies that let the carousel loop.
        assertEquals(8, pager.getAdapter().getCount());
        List<String> names = new ArrayList<String>();
        for (int page = 2; page < 6; page++) {
            pager.setCurrentItem(page);
            names.add(text(activity, R.id.add_device_name));
        }
        assertEquals(List.of("FIT SMART", "Heart rate monitor", "Speed cell", "X-CELL"), names);
        // The last page set was 5, the X-CELL, so its description shows.
        assertEquals(activity.getString(R.string.add_device_XCELL_description), text(activity, R.id.add_device_details));

        // Swiping on from the last device shows the copy of the first, then settles on the first.
        pager.setCurrentItem(6);
        // The jump happens when the pager goes idle, passed on through the indicator: page 6
        // becomes 2, and page 1 becomes 5.
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("FIT SMART", text(activity, R.id.add_device_name));
        pager.setCurrentItem(1);
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(5, pager.getCurrentItem());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.add_device_shop).performClick();
        Intent shop = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://micoach.lorvidex.example/en/shop/devices", shop.getDataString());

        // Pair on the X-CELL page asks DeviceSearchActivity for type 4, the type that lists only
        // X-CELL in the search test.
        activity.findViewById(R.id.pair_button).performClick();
        ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
        assertEquals(DeviceSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(4, search.intent.getIntExtra("extraDeviceType", 0));

        // The child's paired sensor goes back to the caller.
        Intent data = new Intent().putExtra("extra_sensor", new Sensor("00:11:22:33:44:05", "X-CELL", 0,
                EnumSet.of(ProvidedService.JUMP)));
        shadow.receiveResult(search.intent, Activity.RESULT_OK, data);
        // The search result goes back unchanged and the activity finishes.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(data, shadow.getResultIntent());
    }

    @Test
    public void pairAsksForBluetoothFirstAndBackCancels() {
        shadowOf(adapter).setEnabled(false);
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With Bluetooth off, creating the screen already asks to enable it, with request code 1.
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);

        activity.findViewById(R.id.pair_button).performClick();
        // Pair while Bluetooth is off asks again, with request code 2. An OK answer to that
        // request opens BatelliPairingActivity.
        ShadowActivity.IntentForResult prompt = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(2, prompt.requestCode);
        shadow.receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertEquals(BatelliPairingActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // Back leaves with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    @Test
    public void searchListsTheSensorsOfItsTypeAndPairsThePickedOne() {
        BluetoothDevice heartRate = adapter.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice speedCell = adapter.getRemoteDevice("00:11:22:33:44:02");
        BluetoothDevice xCell = adapter.getRemoteDevice("00:11:22:33:44:03");
        // Row i holds the names listed for searchIds[i]. X-CELL advertises no service, yet it
        // shows for both types 1 and 4.
        String[][] expected = { { "HRM1", "X-CELL" }, { "SPEED" }, { "X-CELL" } };
        int[] searchIds = { 1, 3, 4 };
        ActivityController<DeviceSearchActivity> controller = null;
        for (int index = 0; index < searchIds.length; index++) {
            // Each type gets its own activity, and the previous one is taken down first.
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            controller = Robolectric.buildActivity(DeviceSearchActivity.class,
                    new Intent().putExtra("extraDeviceType", searchIds[index])).setup();
            // idle() runs what the new activity posted before the scans are fed in.
            idle();
            scan(heartRate, record("HRM1", 0x180D));
            scan(speedCell, record("SPEED", 0x1814));
            scan(xCell, record("X-CELL"));
            ListView list = (ListView) controller.get().findViewById(R.id.device_search_list);
            List<String> names = new ArrayList<String>();
            for (int position = 0; position < list.getAdapter().getCount(); position++) {
                names.add((String) list.getAdapter().getItem(position));
            }
            assertEquals(List.of(expected[index]), names);
        }

        // Picking the X-CELL starts it with the heart rate service; once started it is stored.
        DeviceSearchActivity activity = controller.get();
        // controller now holds the type-4 search, whose only row is the X-CELL. The interceptor
        // adds services to the GATT when the app connects, so they are there once the connection
        // is reported.
        shadowOf(xCell).setGattConnectionInterceptor(gatt -> {
            addService(gatt, 0x180D, 0x2A37, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
            addService(gatt, 0x180A, 0x2A25, BluetoothGattCharacteristic.PROPERTY_READ, "SN-3".getBytes());
        });
        ListView list = (ListView) activity.findViewById(R.id.device_search_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // Picking a row only starts pairing: the status shows "Pairing…" and the screen stays open
        // until the connection is reported.
        assertEquals("Pairing…", text(activity, R.id.device_search_status));
        assertFalse(activity.isFinishing());
        BluetoothGatt gatt = shadowOf(xCell).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(xCell.getAddress());
        idle();

        // Once connected, the screen finishes with the sensor. Its serial SN-3 was read from the
        // added characteristic, it is stored under JUMP, and heart rate is turned on for workouts.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Sensor sensor = shadowOf(activity).getResultIntent().getParcelableExtra("extra_sensor");
        assertEquals("SN-3", sensor.getSerialNumber());
        // The stored sensor and the returned one match, compared through toString().
        Sensor stored = new SensorDatabase(activity).getSensorForService(ProvidedService.JUMP);
        assertEquals(sensor.toString(), stored.toString());
        assertTrue(new LocalSettingsService(RuntimeEnvironment.getApplication()).isHRMEnabledForWorkout());
    }

    @Test
    public void pairSuccessShowsTheWatchPlaysItsVideoAndReturnsItOnDoneOrBack() {
        Sensor watch = new Sensor("00:11:22:33:44:07", "FIT SMART", 0, EnumSet.of(ProvidedService.BATELLI_SERVICE));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DevicePairSuccessActivity.class)
                .putExtra("extra_sensor", watch);
        DevicePairSuccessActivity activity = Robolectric.buildActivity(DevicePairSuccessActivity.class, start)
                .setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The title puts the sensor's name before "is paired".
        assertEquals("FIT SMART is paired", text(activity, R.id.paired_device_success_AdidasTextView_title));
        activity.findViewById(R.id.paired_device_play_video_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

        // Done returns RESULT_OK with the same sensor.
        activity.findViewById(R.id.paired_device_success_done).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(watch, shadow.getResultIntent().getParcelableExtra("extra_sensor"));

        // A second instance from the same intent shows that back also returns RESULT_OK with the
        // sensor, not a cancel.
        DevicePairSuccessActivity back = Robolectric.buildActivity(DevicePairSuccessActivity.class, start).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals(watch, shadowOf(back).getResultIntent().getParcelableExtra("extra_sensor"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An advertisement: flags, the 16-bit services and the name. */
    private static byte[] record(String name, int... services) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each entry is a length byte counting the type byte and the data, then the type, then the
        // data. The flags entry here carries 0x06.
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        for (int service : services) {
            out.write(3);
            out.write(0x03);
            // The 16-bit service goes low byte first: 0x180D is written as 0x0D, then 0x18.
            out.write(service & 0xFF);
            out.write(service >> 8);
        }
        // name.length() + 1 covers the 0x09 type byte and the name bytes.
        out.write(name.length() + 1);
        out.write(0x09);
        out.writeBytes(name.getBytes());
        return out.toByteArray();
    }

    private void scan(BluetoothDevice device, byte[] record) {
        // The device is reported at RSSI -60 with this advertisement as one LE scan result.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, record);
        idle();
    }

    private static void idle() {
        // Only the main looper is run; these tests have no other looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
