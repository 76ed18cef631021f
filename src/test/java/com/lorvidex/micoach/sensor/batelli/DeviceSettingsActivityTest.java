/*
 * Runs DeviceSettingsActivity in Robolectric with a watch registered in SensorDatabase and the
 * sync flags set through BatelliSharedPreferencesHelper. It then checks the notification bar, the
 * device info rows, the screen each option starts, and the requests the activity sends to
 * SensorSyncMessengerService when it starts and finishes. The second test opens the splits and
 * clock screens directly and checks that one tap stores the preference and raises the
 * settings-changed flag. Every service comes from the application's RoboGuice injector, and the
 * test relies on the helper field and the screens seeing the same stored flags.
 */
package com.lorvidex.micoach.sensor.batelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.SplitModePreference;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.TimeFormatPreference;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesService;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.sync.SensorSyncMessengerService;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The watch's settings screen as the paired devices screen opens it, and the splits and clock
 * screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    /**
     * Each test runs on a new instance, so these fields, and the watch the intents describe, are
     * built again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The watch's address, name and connection type feed the DeviceInfo extra, and nextCommand
     * compares it with the sensor parcelled into each sync request.
     */
    private final Sensor watch = new Sensor("00:11:22:33:44:0B", "FIT SMART", 0, EnumSet.of(ProvidedService.BATELLI_SERVICE));
    private final BatelliSharedPreferencesHelper helper = get(BatelliSharedPreferencesHelper.class);

    @Test
    public void optionsOpenTheirScreensRowsShowTheWatchAndPendingChangesAreSynced() {
        // These are set before intent() runs because it reads them from the watch when it builds
        // the extra, and the info list shows them as its two rows.
        watch.setFirmwareVersion("1.2.3");
        watch.setSerialNumber("D1091234567");
        get(SensorDatabase.class).setSensorForService(ProvidedService.BATELLI_SERVICE, watch);
        // All three flags are raised, so the start is expected to send a plain start and then
        // command 0, where the second half, with only the workout flag, gets 19.
        helper.setSettingsChanged();
        helper.setWorkoutListChanged();
        helper.setDirty();
        DeviceSettingsActivity activity = Robolectric.buildActivity(DeviceSettingsActivity.class, intent(DeviceSettingsActivity.class))
                .setup().get();
        // The bar is expected to be visible because of the flags raised above.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.DeviceSettings_NotificationBar_notificationBar).getVisibility());
        // Requests come off the queue in the order they were started, and -1 marks an intent that
        // carried no command extra.
        assertEquals(-1, nextCommand());
        assertEquals(0, nextCommand());

        ListView info = (ListView) activity.findViewById(R.id.DeviceSettings_AdidasIndexableListView_deviceInfo);
        // The expected text is the row's label and value joined by one space by rowText,
        // "Firmware" and "1.2.3" here.
        assertEquals("Firmware 1.2.3", rowText(info, 0, R.id.device_info_AdidasTextView_info, R.id.device_info_AdidasTextView_value));
        assertEquals("Serial number D1091234567", rowText(info, 1, R.id.device_info_AdidasTextView_info,
                R.id.device_info_AdidasTextView_value));
        ListView options = (ListView) activity.findViewById(R.id.DeviceSettings_AdidasIndexableListView_options_list);
        // The array follows the option rows 0 to 2, so each click must start exactly the screen at
        // the same index.
        Class<?>[] screens = {SettingsMetricsActivity.class, SettingsSplitsActivity.class, SettingsClockActivity.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(options).performItemClick(i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The started screen must get the same DeviceInfo under the same "device_intent_name"
            // key.
            assertEquals("FIT SMART", ((DeviceInfo) started.getSerializableExtra("device_intent_name")).getName());
        }
        // Finishing the screen is expected to send command 16 for the watch.
        activity.finish();
        assertEquals(16, nextCommand());

        // With only the workout list changed, the start sends the workout upload.
        helper.setClean();
        // setClean above cleared the other flags, so this flag alone decides what the next start
        // sends.
        helper.setWorkoutListChanged();
        Robolectric.buildActivity(DeviceSettingsActivity.class, intent(DeviceSettingsActivity.class)).setup();
        // Again a plain start comes first, then 19 in place of the 0 seen with all flags set.
        assertEquals(-1, nextCommand());
        assertEquals(19, nextCommand());
    }

    @Test
    public void splitsAndClockSaveTheChoiceAsASettingsChange() {
        // loadPreferences is called again for each check, so every assertion reads what the screen
        // has stored by then.
        BatelliPreferencesService preferences = get(BatelliPreferencesService.class);
        SettingsSplitsActivity splits = Robolectric.buildActivity(SettingsSplitsActivity.class, intent(SettingsSplitsActivity.class))
                .setup().get();
        // One tap on the distance option stores it right away, with no confirm step.
        splits.findViewById(R.id.settings_splits_radiobutton_distance).performClick();
        assertEquals(SplitModePreference.kSplitModePreferenceDistance, preferences.loadPreferences().getSplitMode());
        assertTrue(helper.isSettingsChanged());

        // The flag is cleared so that the next assertion proves the clock screen raises it itself,
        // not the splits screen before it.
        helper.setClean();
        SettingsClockActivity clock = Robolectric.buildActivity(SettingsClockActivity.class, intent(SettingsClockActivity.class))
                .setup().get();
        // The tap is expected to leave the 12-hour format stored.
        clock.findViewById(R.id.settings_clock_switch_24h).performClick();
        assertEquals(TimeFormatPreference.kTimeFormatPreference12H, preferences.loadPreferences().getTimeFormat());
        assertTrue(helper.isSettingsChanged());
    }

    /**
     * The DeviceInfo is built from the watch's values at the time of the call, in the argument
     * order address, connection type, service id, name, serial number, firmware.
     */
    private Intent intent(Class<?> screen) {
        return new Intent(app, screen).putExtra("device_intent_name", new DeviceInfo(watch.getAddress(), watch.getConnectionType(),
                watch.getServiceId(), watch.getName(), watch.getSerialNumber(), watch.getFirmwareVersion()));
    }

    /** The command of the next request to the sync service, -1 for a plain start. */
    private int nextCommand() {
        // Robolectric returns null when no started service is left, so one call too many fails
        // with a NullPointerException on the next line.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(SensorSyncMessengerService.class.getName(), request.getComponent().getClassName());
        int command = request.getIntExtra(SensorSyncMessengerService.EXTRA_SYNC_COMMAND, -1);
        // Only requests that carry a command are checked for the sensor, since a plain start
        // carries none.
        if (command >= 0) {
            assertEquals(watch, request.getParcelableExtra(SensorSyncMessengerService.EXTRA_SENSOR));
        }
        return command;
    }

    private static String rowText(ListView list, int position, int labelId, int valueId) {
        // A null convertView makes the adapter build a new row, so the row can be read without the
        // list being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(labelId)).getText() + " " + ((TextView) row.findViewById(valueId)).getText();
    }

    private <T> T get(Class<T> type) {
        // Each lookup goes through the injector of the test's application, the same one the
        // screens use.
        return RoboGuice.getInjector(app).getInstance(type);
    }
}
