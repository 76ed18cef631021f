/*
 * Immutable description of a screen. The constructor used decides isSimple, and the one-metric
 * constructor fills metricB with 0.
 */
package com.lorvidex.micoach.client.store.domain.batelli.preferences;

/**
 * One in-workout screen of the FIT SMART watch: a single metric, or two metrics one above the
 * other. The values are the watch's metric codes.
 */
public class Metric {

    private final int metricA;
    private final int metricB;
    private final boolean simple;

    /**
     * Creates a screen with one metric.
     *
     * @param metricA the metric
     */
    public Metric(int metricA) {
        this.metricA = metricA;
        // The 0 only fills the unused slot. isSimple, not metricB, tells which form this is, since
        // 0 can also be passed as a real bottom code.
        this.metricB = 0;
        this.simple = true;
    }

    /**
     * Creates a screen with two metrics.
     *
     * @param metricA the top metric
     * @param metricB the bottom metric
     */
    public Metric(int metricA, int metricB) {
        this.metricA = metricA;
        this.metricB = metricB;
        // Never simple, even when both codes are the same.
        this.simple = false;
    }

    /**
     * @return true for a screen with one metric
     */
    public boolean isSimple() {
        return simple;
    }

    /**
     * @return the metric, or the top one
     */
    public int getMetricA() {
        return metricA;
    }

    /**
     * @return the bottom metric of a screen with two
     */
    public int getMetricB() {
        return metricB;
    }
}
