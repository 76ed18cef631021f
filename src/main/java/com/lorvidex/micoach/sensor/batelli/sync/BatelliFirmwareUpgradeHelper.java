/*
 * Runs one firmware upgrade as a small state machine driven by sensor service callbacks.
 * updateFirmware registers and starts the watch, sensorSyncStarted begins the upload, receivedData
 * reports progress and the result, and sensorStopped or an error ends the upgrade. The uploading
 * and restarting flags, shared by all callbacks, decide which events still matter. A successful
 * run goes: started, progress, upload success, then finished once the watch stops.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.content.Context;
import android.os.Parcelable;

import com.google.inject.Inject;
import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.BatelliProgressData;
import com.lorvidex.micoach.sensors.btle.dto.BatelliResultData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts the firmware that the app brings on the FIT SMART watch: starts the watch, sends the
 * firmware once it is ready, and stops it when the upload ended, since the watch restarts with the
 * new firmware. The listener is called on the main thread.
 */
public class BatelliFirmwareUpgradeHelper extends SensorServiceBroadcastReceiver {

    /**
     * Follows a firmware upgrade.
     */
    public interface FirmWareUpgradeEventListener {

        /**
         * The watch is ready and the upload starts.
         *
         * @param sensor the watch
         */
        void onFirmWareUpdateStarted(Sensor sensor);

        /**
         * The watch could not be reached, refused or needed no upgrade.
         *
         * @param sensor the watch
         */
        void onFirmWareUpdateFailed(Sensor sensor);

        /**
         * The firmware is on the watch, which restarts.
         *
         * @param sensor the watch
         */
        void onFirmwareUploadSuccess(Sensor sensor);

        /**
         * The upload progressed.
         *
         * @param sensor the watch
         * @param progress the part done, 0 to 1
         */
        void onFirmwareUpdateProgress(Sensor sensor, float progress);

        /**
         * The watch's connection is closed for its restart.
         *
         * @param sensor the watch
         */
        void onFirmwareUpdateFinished(Sensor sensor);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(BatelliFirmwareUpgradeHelper.class.getSimpleName());

    @Inject
    private Context context;

    @Inject
    private SensorService sensorService;

    private Sensor sensor;

    private FirmWareUpgradeEventListener listener;

    /** True from the start of the upload until it ended. */
    private boolean uploading;

    /** True while the watch is stopped after a successful upload. */
    private boolean restarting;

    /**
     * Starts the upgrade.
     *
     * @param sensor the watch
     * @param listener follows the upgrade
     */
    public void updateFirmware(Sensor sensor, FirmWareUpgradeEventListener listener) {
        // Set before registering, so every callback has a non-null sensor to compare with.
        this.sensor = sensor;
        this.listener = listener;
        // Reset so that a helper reused for a second upgrade starts with no upload under way.
        uploading = false;
        restarting = false;
        registerForAllEvent(context);
        SensorHelper.startSensor(context, sensor, ProvidedService.BATELLI_SERVICE);
    }

    @Override
    public void sensorSyncStarted(Sensor sensor) {
        // The uploading guard keeps a repeated sync start from restarting the upload or calling
        // onFirmWareUpdateStarted twice.
        if (this.sensor.equals(sensor) && !uploading) {
            uploading = true;
            listener.onFirmWareUpdateStarted(this.sensor);
            // The upload request carries no data from here.
            sensorService.sendData(this.sensor, ProvidedService.FIRMWARE_UPDATE, null);
        }
    }

    @Override
    public void receivedData(ProvidedService service, Sensor sensor, Parcelable data) {
        // Drops events from other services and other sensors, and any event that arrives before
        // the upload began or after its result.
        if (service != ProvidedService.FIRMWARE_UPDATE || !uploading || !this.sensor.equals(sensor)) {
            return;
        }
        if (data instanceof BatelliProgressData) {
            listener.onFirmwareUpdateProgress(this.sensor, ((BatelliProgressData) data).getProgress());
        } else {
            // Any data that isn't progress is read as the final BatelliResultData. Clearing
            // uploading first makes later data on this service ignored.
            uploading = false;
            if (((BatelliResultData) data).isSuccess()) {
                // Set before the watch is stopped, so the coming sensorStopped reports finished
                // and errors during the restart are ignored.
                restarting = true;
                listener.onFirmwareUploadSuccess(this.sensor);
            } else {
                LOGGER.error("Firmware upgrade refused");
                // uploading is already false and restarting stays false, so a later sensorStopped
                // fails its guard and the failure is reported only here.
                unregister();
                listener.onFirmWareUpdateFailed(this.sensor);
            }
            SensorHelper.stopSensor(context, this.sensor);
        }
    }

    @Override
    public void sensorStopped(Sensor sensor) {
        // A stop while still uploading means the watch stopped before a result, which counts as
        // failure. With neither flag set, the stop is not part of an upgrade.
        if (this.sensor.equals(sensor) && (restarting || uploading)) {
            unregister();
            if (restarting) {
                restarting = false;
                listener.onFirmwareUpdateFinished(this.sensor);
            } else {
                uploading = false;
                listener.onFirmWareUpdateFailed(this.sensor);
            }
        }
    }

    @Override
    public void sensorNotFound(Sensor sensor, ErrorData error) {
        // A watch that can't be found takes the same path as any other error.
        sensorError(sensor, error);
    }

    @Override
    public void sensorError(Sensor sensor, ErrorData error) {
        // Ignored while restarting, so once the upload has succeeded only sensorStopped ends the
        // upgrade. An error before the sync started still fails it.
        if (this.sensor.equals(sensor) && !restarting) {
            LOGGER.error("Firmware upgrade failed: {}", error.getInternalMessage());
            uploading = false;
            unregister();
            listener.onFirmWareUpdateFailed(this.sensor);
        }
    }
}
