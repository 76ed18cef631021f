/*
 * Base for per-sensor display models. Each subclass names its options, and a position lookup maps
 * each option to a formatted string. The constructor caches getOptions() once, before subclass
 * fields are set, so overrides must not depend on those fields. Battery and value are stored as
 * raw numbers, with -1 meaning unknown, and are turned into text only when read.
 */
package com.lorvidex.micoach.sensor.display;

import android.content.Context;
import android.text.TextUtils;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Base class for all sensor display options and information
 */
public abstract class SensorDisplay {

    /**
     * Option serial number
     */
    public static final int OPTION_SERIAL_NUMBER = R.string.serial_number;

    /**
     * Option battery
     */
    public static final int OPTION_BATTERY = R.string.battery;

    /**
     * Placeholder returned for a missing battery, value or serial. Subclasses compare against it
     * before adding units.
     */
    public static final String NO_VALUE = "-";

    private int[] options;

    protected Context context;

    protected Sensor sensor;

    protected int battery = -1;

    protected float value = -1f;

    protected int deviceImageResource = -1;

    public SensorDisplay(Context context, Sensor sensor) {
        this.context = context;
        this.sensor = sensor;
        this.options = getOptions();
    }

    public int getOption(int position) {
        // position must be from 0 to getOptionCount() - 1, or the array lookup throws.
        return options[position];
    }

    public String getOptionValue(int position) {
        String result;

        // Any option other than serial or battery, such as a subclass's heart rate or pace, shows
        // the live value.
        switch(getOption(position)) {
        case OPTION_SERIAL_NUMBER:
            result = getSerialNumber();
            break;
        case OPTION_BATTERY:
            result = getBattery();
            break;
        default:
            result = getValue();
            break;
        }

        return result;
    }

    public int getOptionCount() {
        return options.length;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public String getBattery() {
        String result = NO_VALUE;

        // A battery of 85 gives "85%", and -1 gives "-".
        if (battery != -1) {
            result = String.valueOf(battery) + "%";
        }

        return result;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getValue() {
        String result = NO_VALUE;

        // Zero and negative readings count as no reading, so both the initial -1 and 0 show "-",
        // while 72f shows "72.0".
        if (value > 0) {
            result = String.valueOf(value);
        }

        return result;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getDeviceImageResource() {
        return deviceImageResource;
    }

    public void setDeviceImageResource(int deviceImageResource) {
        this.deviceImageResource = deviceImageResource;
    }

    public abstract int[] getOptions();

    public String getName() {
        return sensor.getName();
    }

    public String getSerialNumber() {
        String result = sensor.getSerialNumber();

        // Covers a null serial as well as an empty one.
        if (TextUtils.isEmpty(result)) {
            result = NO_VALUE;
        }

        return result;
    }
}
