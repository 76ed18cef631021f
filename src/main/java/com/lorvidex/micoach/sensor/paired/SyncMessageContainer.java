/*
 * Holds localized progress texts, filled by RoboGuice resource injection and read through plain
 * getters, so the paired devices screen can show sync and firmware update states without looking
 * up strings itself. The fields are set only when RoboGuice creates or injects the instance; one
 * made with new and never injected returns null from every getter, because the fields keep their
 * default value.
 */
package com.lorvidex.micoach.sensor.paired;

import com.lorvidex.micoach.R;

import roboguice.inject.InjectResource;

/**
 * The progress texts the paired devices screen shows in the FIT SMART row while it syncs or
 * updates its firmware.
 */
public class SyncMessageContainer {

    /**
     * The fields from here to noNewWorkouts are the workout sync texts; the rest are the firmware
     * update texts.
     */
    @InjectResource(R.string.sync_notification_connecting)
    private String waitingForDevice;
    @InjectResource(R.string.sync_notification_syncing)
    private String fitSmartSync;
    @InjectResource(R.string.downloading_new_workouts)
    private String downloadingNewWorkouts;
    @InjectResource(R.string.device_not_found)
    private String deviceNotFound;
    @InjectResource(R.string.sync_notification_failed)
    private String syncFailed;
    @InjectResource(R.string.sync_notification_cancelled)
    private String syncCancelled;
    @InjectResource(R.string.no_new_workouts)
    private String noNewWorkouts;
    /**
     * Firmware texts for the update itself, for the restart that follows, and for its two
     * outcomes.
     */
    @InjectResource(R.string.sync_notification_firmware_updating)
    private String updatingFirmware;
    @InjectResource(R.string.sync_notification_firmware_restarting)
    private String fitSmartRestart;
    @InjectResource(R.string.sync_notification_firmware_failed)
    private String updateFailed;
    @InjectResource(R.string.sync_notification_firmware_updated)
    private String updateSuccess;

    /** @return the text while the app connects to the device */
    public String getWaitingForDevice() {
        return waitingForDevice;
    }

    /** @return the text once the device is connected */
    public String getFitSmartSync() {
        return fitSmartSync;
    }

    /** @return the text while the workouts download */
    public String getDownloadingNewWorkouts() {
        return downloadingNewWorkouts;
    }

    /** @return the text when the device can't be reached */
    public String getDeviceNotFound() {
        return deviceNotFound;
    }

    /** @return the text when the sync fails */
    public String getSyncFailed() {
        return syncFailed;
    }

    /** @return the text when the sync is cancelled */
    public String getSyncCancelled() {
        return syncCancelled;
    }

    /** @return the text when the device holds no new workouts */
    public String getNoNewWorkouts() {
        return noNewWorkouts;
    }

    /** @return the text while the firmware is updated */
    public String getUpdatingFirmware() {
        return updatingFirmware;
    }

    /** @return the text while the device restarts with its new firmware */
    public String getFitSmartRestart() {
        return fitSmartRestart;
    }

    /** @return the text when the firmware update fails */
    public String getUpdateFailed() {
        return updateFailed;
    }

    /** @return the text when the firmware update succeeds */
    public String getUpdateSuccess() {
        return updateSuccess;
    }
}
