/*
 * Drives SensorListItemsConfigurator under Robolectric with a real SensorDatabase,
 * LocalSettingsService and a SensorService taken from RoboGuice. Two sensors are paired and both
 * are switched on in settings. configure then fills a plain list of ListItem rows and resolves the
 * clash between them. Row views are built with ListItem.getView and clicked directly. Because the
 * test and the configurator share one settings object, every saved toggle is read straight back
 * from it.
 */
package com.lorvidex.micoach.client.ui.Go.preworkout.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.Go.preworkout.ListItem;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The pre-workout sensor rows: one per paired sensor, each toggle saving 1 or 2 under its key,
 * and the FIT SMART and heart rate rows excluding each other.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorListItemsConfiguratorTest {

    /**
     * Raw settings key under which the heart rate row stores its toggle, read with
     * getRawUserInfoInt because the stored value is 1 or 2 rather than a boolean.
     */
    private static final long HRM_KEY = -5384175356037717317L;

    @Test
    public void rowsOfPairedSensorsSaveTheirToggleAndFitSmartExcludesHeartRate() {
        Application app = RuntimeEnvironment.getApplication();
        // Declares Bluetooth LE support on the shadow package manager before any service is built,
        // so code that checks FEATURE_BLUETOOTH_LE sees it as present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SensorDatabase database = new SensorDatabase(app);
        // Only the batelli and heart rate services get a sensor, so configure builds two rows and
        // no speed cell row.
        database.setSensorForService(ProvidedService.BATELLI_SERVICE, new Sensor("00:11:22:33:44:01", "FIT SMART", 0,
                EnumSet.of(ProvidedService.BATELLI_SERVICE)));
        database.setSensorForService(ProvidedService.HEART_RATE, new Sensor("00:11:22:33:44:02", "HRM1", 0,
                EnumSet.of(ProvidedService.HEART_RATE)));
        LocalSettingsService settings = new LocalSettingsService(app);
        // Both are enabled before configure runs, so the configurator starts from the conflicting
        // state it must settle.
        settings.setBatelliDualModeEnabledForWorkout(true);
        settings.setHRMEnabledForWorkout(true);
        SensorService sensorService = RoboGuice.getInjector(app).getInstance(SensorService.class);
        List<ListItem> items = new ArrayList<ListItem>();
        // The adapter is passed to configure, but row views here come from ListItem.getView, so
        // the adapter's layout id is never used by the test.
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(app, 0, items);

        SensorListItemsConfigurator.configure(false, items, sensorService, database, settings, adapter);

        // No speed cell is paired: two rows. Both were on, so heart rate was turned off.
        assertEquals(2, items.size());
        assertTrue(SensorListItemsConfigurator.hasTurnedOnSensor(items));
        // 2 is the stored value for off, so this shows the heart rate row was turned off while FIT
        // SMART kept its setting.
        assertEquals(2, settings.getRawUserInfoInt(HRM_KEY, 0));
        FrameLayout parent = new FrameLayout(app);
        View fitSmart = items.get(0).getView(parent);
        // Rows keep the order FIT SMART, then heart rate.
        View heartRate = items.get(1).getView(parent);
        assertEquals("FIT SMART", text(fitSmart, android.R.id.text1));
        assertEquals("On", text(fitSmart, android.R.id.text2));
        assertEquals("Off", text(heartRate, android.R.id.text2));
        // Exclusion shows as a disabled switch: an off row cannot be turned on while its partner
        // is on.
        assertFalse(heartRate.findViewById(R.id.list_item_switch).isEnabled());

        // FIT SMART off saves 2 and frees the heart rate row, which then saves 1 when turned on.
        fitSmart.performClick();
        assertEquals("Off", text(fitSmart, android.R.id.text2));
        assertFalse(settings.isBatelliDualModeEnabledForWorkout());
        // Rebuilt after the click so the check reads a view made after the FIT SMART change.
        heartRate = items.get(1).getView(parent);
        assertTrue(heartRate.findViewById(R.id.list_item_switch).isEnabled());
        heartRate.performClick();
        assertEquals("On", text(heartRate, android.R.id.text2));
        assertTrue(settings.isHRMEnabledForWorkout());
        // The exclusion also holds the other way round: with heart rate on, the FIT SMART switch
        // is now disabled.
        assertFalse(items.get(0).getView(parent).findViewById(R.id.list_item_switch).isEnabled());
    }

    /**
     * Reads the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
