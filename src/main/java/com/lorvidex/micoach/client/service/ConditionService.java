/*
 * Stateless singleton that turns a screen size into a chart type constant.
 */
package com.lorvidex.micoach.client.service;

import com.google.inject.Singleton;

/**
 * Picks the variants of server content that suit the device's conditions.
 */
@Singleton
public class ConditionService {

    /** Chart for a screen taller than wide (or square). */
    public static final int CHART_TYPE_PORTRAIT = 1;

    /** Chart for a screen wider than tall. */
    public static final int CHART_TYPE_LANDSCAPE = 2;

    /**
     * Gets the chart type that fits the screen's shape.
     *
     * @param height the screen height in px
     * @param width the screen width in px
     * @return {@link #CHART_TYPE_LANDSCAPE} or {@link #CHART_TYPE_PORTRAIT}
     */
    public int getChartTypeGivenScreenShape(int height, int width) {
        // Height comes first: 720 high by 1280 wide gives landscape. A square 800 by 800 screen
        // gives portrait, because the test is strict.
        return width > height ? CHART_TYPE_LANDSCAPE : CHART_TYPE_PORTRAIT;
    }
}
