package com.lorvidex.micoach.sensor.batelli.sync;

import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Receives the sync service's messages, one method per code, from {@link SyncServiceMessageDispatcher}
 * on the main thread.
 */
public interface SyncServiceMessageHandler {

    /**
     * Code 4: the sync progressed.
     *
     * @param sensor the watch
     * @param progress whole percent done
     */
    void onProgressUpdate(Sensor sensor, int progress);

    /**
     * Code 5: the watch is being connected for a sync.
     *
     * @param sensor the watch
     */
    void onPresyncStarted(Sensor sensor);

    /**
     * Code 10: the watch is connected.
     *
     * @param sensor the watch
     */
    void onSensorStarted(Sensor sensor);

    /**
     * Code 6: the sync started.
     *
     * @param sensor the watch
     */
    void onSyncStarted(Sensor sensor);

    /**
     * Code 7: the sync failed.
     *
     * @param sensor the watch
     * @param errorCode the ErrorData code: 100 Bluetooth off, 101 watch not found
     */
    void onSyncError(Sensor sensor, int errorCode);

    /**
     * Code 8: the sync was cancelled.
     *
     * @param sensor the watch
     */
    void onSyncCancelled(Sensor sensor);

    /**
     * Code 9: the sync finished.
     *
     * @param sensor the watch
     * @param numberOfSessions the number of workouts downloaded
     */
    void onSyncFinished(Sensor sensor, int numberOfSessions);

    /**
     * Code 17: the workouts on the watch were downloaded.
     *
     * @param sensor the watch
     * @param numberOfSessions the number of workouts downloaded
     */
    void onDownloadFinished(Sensor sensor, int numberOfSessions);

    /**
     * Code 14: the firmware upgrade started.
     *
     * @param sensor the watch
     */
    void onFirmwareUpdateStarted(Sensor sensor);

    /**
     * Code 12: the new firmware is on the watch, which restarts.
     *
     * @param sensor the watch
     */
    void onFirmwareUploadSuccess(Sensor sensor);

    /**
     * Code 11: the firmware upgrade failed.
     *
     * @param sensor the watch
     */
    void onFirmwareUpdateFailed(Sensor sensor);

    /**
     * Code 18: the watch restarted with the new firmware and was synced.
     *
     * @param sensor the watch
     */
    void onFirmwareUpdateFinished(Sensor sensor);

    /**
     * Code 21: the firmware upgrade progressed.
     *
     * @param sensor the watch
     * @param progress whole percent done
     */
    void onFirmwareProgressUpdate(Sensor sensor, int progress);

    /**
     * Code 20: the watch has changes not synced yet.
     */
    void onDirtySet();
}
