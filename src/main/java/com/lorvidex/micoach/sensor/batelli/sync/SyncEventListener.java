package com.lorvidex.micoach.sensor.batelli.sync;

import com.lorvidex.micoach.sensors.btle.dto.BatelliSessionData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Follows a {@link BatelliSyncStrategy}'s sync. Each sync ends in {@link #onSyncFinished},
 * {@link #onSyncError} or {@link #onSyncCancelled}.
 */
public interface SyncEventListener {

    /**
     * The sync is about to start.
     *
     * @param sensor the watch
     */
    void onPreSyncStart(Sensor sensor);

    /**
     * The sync started.
     *
     * @param sensor the watch
     */
    void onSyncStarted(Sensor sensor);

    /**
     * The sync failed.
     *
     * @param sensor the watch
     * @param error why
     */
    void onSyncError(Sensor sensor, ErrorData error);

    /**
     * The sync was cancelled.
     *
     * @param sensor the watch
     */
    void onSyncCancelled(Sensor sensor);

    /**
     * The sync finished.
     *
     * @param sensor the watch
     */
    void onSyncFinished(Sensor sensor);

    /**
     * The workouts on the watch were downloaded and stored.
     *
     * @param sensor the watch
     * @param sessionData what was downloaded
     */
    void downloadFinished(Sensor sensor, BatelliSessionData sessionData);

    /**
     * The sync progressed.
     *
     * @param sensor the watch
     * @param progress the part done, 0 to 1
     */
    void syncProgressUpdated(Sensor sensor, float progress);
}
