/*
 * Uploads each workout of the stored list in order and marks the list uploaded once the watch took
 * them all. An empty list ends at once and is still marked.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

/**
 * Uploads the watch's workout list; the background sync after the list changed.
 */
public class BatelliWorkoutUploadStrategy extends BatelliSyncStrategy {

    @Override
    protected void addRequests() {
        addWorkoutRequests();
    }

    @Override
    protected void onDone() {
        batelliSharedPreferencesHelper.setWorkoutListUploaded();
    }
}
