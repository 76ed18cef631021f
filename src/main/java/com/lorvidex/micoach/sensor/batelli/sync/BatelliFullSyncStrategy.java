/*
 * Runs the full watch sync on top of BatelliSyncStrategy. addRequests queues the requests and the
 * base class sends them one at a time, waiting for each answer. onAnswer turns the session
 * download into stored workouts before the delete request goes out. A failed save ends the sync,
 * so the delete is never sent and the watch keeps its sessions. onStart and onDone add the started
 * callback and the synced mark to the base class's run.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.os.Parcelable;

import com.google.inject.Inject;
import com.lorvidex.micoach.batelli.controller.BatelliSensorReadings;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutStatus;
import com.lorvidex.micoach.persistency.exception.DataAccessException;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.sensors.btle.dto.BatelliSessionData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * The sync the user asks for: downloads the workouts done with the watch and stores each as a
 * completed workout, clears them from the watch, uploads the user's configuration and the workout
 * list, and ends the watch's sync.
 */
public class BatelliFullSyncStrategy extends BatelliSyncStrategy {

    @Inject
    private CompletedWorkoutService completedWorkoutService;

    @Override
    protected void addRequests() {
        // The download must stay ahead of the delete, because the delete is sent only after
        // onAnswer has stored every session.
        addRequest(ProvidedService.BATELLI_SESSION_DOWNLOAD, null);
        addRequest(ProvidedService.BATELLI_DELETE_SESSIONS, null);
        addUserConfigurationRequest();
        addWorkoutRequests();
        addRequest(ProvidedService.BATELLI_FINISH_SYNC, null);
    }

    @Override
    protected void onStart(Sensor sensor, SyncEventListener listener) {
        // This runs after the base class's onPreSyncStart and before the first request is sent.
        listener.onSyncStarted(sensor);
    }

    /**
     * Stores each downloaded session as a workout downloaded from the watch, before the sessions
     * are cleared from it. The watch tells no start times: the sessions get the download time,
     * a millisecond apart in their order.
     */
    @Override
    protected ErrorData onAnswer(Sensor sensor, ProvidedService service, Parcelable data, SyncEventListener listener) {
        if (service == ProvidedService.BATELLI_SESSION_DOWNLOAD) {
            BatelliSessionData sessionData = (BatelliSessionData) data;
            long downloadTime = System.currentTimeMillis();
            try {
                // A download with no sessions saves nothing but still reports downloadFinished.
                for (int session = 0; session < sessionData.getNumberOfSessions(); session++) {
                    BatelliSensorReadings[] readings = sessionData.getSessionReadings(session);
                    CompletedWorkout workout = new CompletedWorkout();
                    // Worked example: three sessions downloaded at time T get T-3, T-2 and T-1.
                    // The last session is the newest, and all of them lie before T.
                    workout.setWorkoutTs(downloadTime - sessionData.getNumberOfSessions() + session);
                    workout.setWorkoutStatus(WorkoutStatus.DOWNLOADED_FROM_BATELLI);
                    // A session's distance is the distance of its last reading, and a session with
                    // no readings gets 0.
                    workout.setDistance(readings.length == 0 ? 0 : readings[readings.length - 1].getDistance());
                    completedWorkoutService.save(workout);
                }
            } catch (DataAccessException e) {
                // Workouts saved before the failing one stay stored. The error stops the sync, so
                // the sessions aren't deleted from the watch and downloadFinished is never called.
                return new ErrorData(ERROR_REQUEST_REFUSED, e.getMessage());
            }
            listener.downloadFinished(sensor, sessionData);
        }
        return null;
    }

    @Override
    protected void onDone() {
        // This is reached only after every request was answered, and it runs before the base class
        // calls onSyncFinished.
        batelliSharedPreferencesHelper.setSynced();
    }
}
