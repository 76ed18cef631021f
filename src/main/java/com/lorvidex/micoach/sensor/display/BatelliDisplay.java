package com.lorvidex.micoach.sensor.display;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensor.batelli.util.BatelliSerialUtil;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Batelli display type
 */
public class BatelliDisplay extends SensorDisplay {

    /**
     * Workouts on...
     */
    public static final int OPTION_WORKOUTS_ON_FITSMART = R.string.workouts_on;

    /**
     * Settings option
     */
    public static final int OPTION_SETTINGS = R.string.device_options_settings;

    /**
     * Tutorials option
     */
    public static final int OPTION_TUTORIALS = R.string.device_options_tutorials;

    /**
     * Progress percent of data.
     */
    private int syncProgress = -1;

    /**
     * Color of the progress message.
     */
    private int progressMessageColor = R.color.grayhint;

    /**
     * Visible message for the user.
     */
    private String progressMessage = "";

    /**
     * Constructor
     * @param context the application context
     * @param sensor the delegate sensor
     */
    public BatelliDisplay(Context context, Sensor sensor) {
        super(context, sensor);

        // The image is picked by serial prefix, black or white. A null serial gives the white
        // variant.
        deviceImageResource = BatelliSerialUtil.getBatelliImageResId(sensor.getSerialNumber());
    }

    @Override
    public int[] getOptions() {
        // Called from the SensorDisplay constructor before this object's fields are set, so it
        // must return constants only.
        return new int[] {OPTION_WORKOUTS_ON_FITSMART, OPTION_SETTINGS, OPTION_TUTORIALS };
    }

    @Override
    public String getOptionValue(int position) {
        // Every option yields an empty string here, so the base serial and battery lookups never
        // apply to this device.
        return "";
    }

    /**
     * @return the syncProgress
     */
    public int getSyncProgress() {
        return syncProgress;
    }

    /**
     * @param syncProgress the syncProgress to set
     */
    public void setSyncProgress(int syncProgress) {
        this.syncProgress = syncProgress;
    }

    /**
     * @return the progressMessageColor
     */
    public int getProgressMessageColor() {
        return progressMessageColor;
    }

    /**
     * @param progressMessageColor the progressMessageColor to set
     */
    public void setProgressMessageColor(int progressMessageColor) {
        this.progressMessageColor = progressMessageColor;
    }

    /**
     * @return the progressMessage
     */
    public String getProgressMessage() {
        return progressMessage;
    }

    /**
     * @param progressMessage the progressMessage to set
     */
    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }
}
