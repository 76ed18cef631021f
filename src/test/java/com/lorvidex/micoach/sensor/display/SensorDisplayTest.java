/*
 * Builds sensor displays through the injected factory and checks three things: which display class
 * each kind of sensor gets, the string resources of its option rows, and how option values are
 * formatted before and after readings arrive. The second test changes the stored distance unit
 * between two factory calls, so the pace unit shown depends on the setting at the time a display
 * is made. Every sensor comes from the sensor helper at the end, built from a name and its
 * services.
 */
package com.lorvidex.micoach.sensor.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The displays of the paired sensors, made by the injected SensorDisplayFactory: the type of each
 * sensor, its options, and its values with their units.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorDisplayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void factoryGivesEachSensorTypeItsDisplayOptionsAndValues() {
        SensorDisplayFactory factory = RoboGuice.getInjector(app).getInstance(SensorDisplayFactory.class);
        // The sensor lists both the watch service and heart rate, and the factory still picks
        // BatelliDisplay for it.
        Sensor watch = sensor("FIT SMART", ProvidedService.BATELLI_SERVICE, ProvidedService.HEART_RATE);
        watch.setSerialNumber("1091234567");
        SensorDisplay batelli = factory.createSensorDisplay(watch);
        assertEquals(BatelliDisplay.class, batelli.getClass());
        assertEquals(R.drawable.device_detail_fitsmart_black, batelli.getDeviceImageResource());
        assertArrayEquals(new int[] { R.string.workouts_on, R.string.device_options_settings,
                R.string.device_options_tutorials }, batelli.getOptions());
        // Option 1 is the settings row, which shows an empty string rather than "-".
        assertEquals("", batelli.getOptionValue(1));

        assertEquals(XcellDisplay.class, factory.createSensorDisplay(sensor("X-CELL", ProvidedService.JUMP,
                ProvidedService.HEART_RATE)).getClass());
        assertEquals(AdidasHrmDisplay.class, factory.createSensorDisplay(sensor("miCoach HRM",
                ProvidedService.HEART_RATE)).getClass());
        // A heart rate sensor not named like the miCoach one falls to the generic display.
        SensorDisplay hrm = factory.createSensorDisplay(sensor("Polar H7", ProvidedService.HEART_RATE));
        assertEquals(GenericHrmDisplay.class, hrm.getClass());
        assertEquals("Heart rate", app.getString(hrm.getOption(0)));
        assertEquals("Serial number", app.getString(hrm.getOption(1)));
        assertEquals("Battery", app.getString(hrm.getOption(2)));
        // Until a value, battery or serial number is set, each row shows "-".
        assertEquals("-", hrm.getOptionValue(0));
        assertEquals("-", hrm.getOptionValue(1));
        assertEquals("-", hrm.getOptionValue(2));
        // The value 72 comes out with one decimal and the unit, and the battery 80 with a percent
        // sign.
        hrm.setValue(72);
        hrm.setBattery(80);
        hrm.getSensor().setSerialNumber("SN-1");
        assertEquals("72.0 bpm", hrm.getOptionValue(0));
        assertEquals("SN-1", hrm.getOptionValue(1));
        assertEquals("80%", hrm.getOptionValue(2));

        // A sensor of no known type, or none, has no display.
        assertNull(factory.createSensorDisplay(sensor("WRIST", ProvidedService.WRIST_STRIDE)));
        assertNull(factory.createSensorDisplay(null));
    }

    @Test
    public void speedCellShowsPacePerKilometreOrMileByTheUnitSetting() {
        SensorDisplayFactory factory = RoboGuice.getInjector(app).getInstance(SensorDisplayFactory.class);
        SensorDisplay metric = factory.createSensorDisplay(sensor("SPEED", ProvidedService.STRIDE));
        assertEquals(SpeedCellDisplay.class, metric.getClass());
        assertEquals("Pace", app.getString(metric.getOption(0)));
        assertEquals("-", metric.getOptionValue(0));
        // 6 mph is 9.66 km/h.
        metric.setValue(6f);
        // 6 mph is 9.656 km/h, so a kilometre takes 60 / 9.656 = 6.214 min, that is 6 min 12.8 s,
        // shown rounded as 6:13.
        assertEquals("6:13 min/km", metric.getOptionValue(0));

        // The unit is written straight into the shared preferences named by LocalSettingsService,
        // and a new display is made afterwards to read it.
        app.getSharedPreferences(LocalSettingsService.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("distance_unit", "IMPERIAL").commit();
        SensorDisplay imperial = factory.createSensorDisplay(sensor("SPEED", ProvidedService.STRIDE));
        imperial.setValue(6f);
        // At 6 mph a mile takes 60 / 6 = 10 min exactly.
        assertEquals("10:00 min/mi", imperial.getOptionValue(0));
    }

    /**
     * The last address digit is the number of services, so sensors with the same count share an
     * address. services must hold at least one entry, because services[0] is read first.
     * EnumSet.of then adds the whole array again, and the set drops the repeat.
     */
    private static Sensor sensor(String name, ProvidedService... services) {
        return new Sensor("00:11:22:33:44:0" + services.length, name, 0, EnumSet.of(services[0], services));
    }
}
