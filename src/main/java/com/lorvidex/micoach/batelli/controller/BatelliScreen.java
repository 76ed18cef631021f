/*
 * Serializable holder of the metric codes for one watch screen.
 */
package com.lorvidex.micoach.batelli.controller;

import java.io.Serializable;

/**
 * One custom screen of the Batelli (FIT SMART) watch, in {@link BatelliUserConfiguration#getScreens()}.
 */
public class BatelliScreen implements Serializable {

    /** the watch's codes of the metrics the screen shows, top first */
    private final int[] metrics;

    /**
     * Creates a screen.
     * 
     * @param metrics
     *            the watch's codes of the metrics it shows, top first: one or two
     */
    public BatelliScreen(int... metrics) {
	// Keeps the varargs array itself, so an array passed in directly stays shared with the caller.
	this.metrics = metrics;
    }
}
