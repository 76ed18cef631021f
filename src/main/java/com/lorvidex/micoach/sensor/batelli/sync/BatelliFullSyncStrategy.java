package com.lorvidex.micoach.sensor.batelli.sync;

import android.os.Parcelable;

import com.lorvidex.micoach.sensors.btle.dto.BatelliSessionData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * The sync the user asks for: downloads the workouts done with the watch and stores each as a
 * completed workout, clears them from the watch, uploads the user's configuration and the workout
 * list, and ends the watch's sync.
 */
public class BatelliFullSyncStrategy extends BatelliSyncStrategy {

    @Override
    protected void addRequests() {
        addRequest(ProvidedService.BATELLI_SESSION_DOWNLOAD, null);
        addRequest(ProvidedService.BATELLI_DELETE_SESSIONS, null);
        addUserConfigurationRequest();
        addWorkoutRequests();
        addRequest(ProvidedService.BATELLI_FINISH_SYNC, null);
    }

    @Override
    protected void onStart(Sensor sensor, SyncEventListener listener) {
        listener.onSyncStarted(sensor);
    }

    @Override
    protected void onAnswer(Sensor sensor, ProvidedService service, Parcelable data, SyncEventListener listener) {
        if (service == ProvidedService.BATELLI_SESSION_DOWNLOAD) {
            BatelliSessionData sessionData = (BatelliSessionData) data;
            // TODO store sessions
            listener.downloadFinished(sensor, sessionData);
        }
    }

    @Override
    protected void onDone() {
        batelliSharedPreferencesHelper.setClean();
    }
}
