package com.lorvidex.micoach.sensor.batelli.fragments;

/**
 * The screen that hosts the watch's workout lists and hands them their controller.
 */
public interface BatelliWorkoutContext {

    /**
     * @return the controller that edits the watch's workout list, made once the screen is created
     */
    BatelliWorkoutsController getBatelliWorkoutsController();
}
