/*
 * Maps each slot metric to the watch's numeric code and to its label, icon and unit drawables. It
 * also turns a code from the watch back into a constant by a linear search. Declaration order
 * matters, since metric lists are built in values() order and a row's position is the constant's
 * ordinal.
 */
package com.lorvidex.micoach.sensor.batelli.models;

import com.lorvidex.micoach.R;

/**
 * The metrics a slot of the watch's in-workout screens can show, in the order the metric list
 * offers them, each with the watch's metric code, its label, icon and unit images. EMPTY is the
 * unset slot: it has no label (text id -1) and is offered as "none".
 */
public enum IndicatorType {
    /**
     * EMPTY's drawable ids are 0, and its -1 text id is not a resource, so its label must not be
     * loaded as a string.
     */
    EMPTY(0, -1, 0, 0, 0),
    /**
     * TIME, HEART_RATE, CALORIES and STRIDE_RATE use the same unit image for metric and imperial;
     * only distance, pace and speed differ.
     */
    TIME(1, R.string.home_workout_time, R.drawable.fitsmart_layout_icon_time, R.drawable.fitsmart_layout_units_time,
            R.drawable.fitsmart_layout_units_time),
    DISTANCE(2, R.string.home_workout_distance, R.drawable.fitsmart_layout_icon_distance, R.drawable.fitsmart_layout_units_km,
            R.drawable.fitsmart_layout_units_mi),
    PACE(3, R.string.home_workout_pace, R.drawable.fitsmart_layout_icon_pace, R.drawable.fitsmart_layout_units_min_km,
            R.drawable.fitsmart_layout_units_min_mi),
    SPEED(4, R.string.settings_metrics_speed, R.drawable.fitsmart_layout_icon_speed, R.drawable.fitsmart_layout_units_kmh,
            R.drawable.fitsmart_layout_units_mph),
    HEART_RATE(5, R.string.settings_heart_rate, R.drawable.fitsmart_layout_icon_heart_rate, R.drawable.fitsmart_layout_units_bpm,
            R.drawable.fitsmart_layout_units_bpm),
    CALORIES(6, R.string.home_workout_calories, R.drawable.fitsmart_layout_icon_calories, R.drawable.fitsmart_layout_units_kcal,
            R.drawable.fitsmart_layout_units_kcal),
    STRIDE_RATE(7, R.string.settings_metrics_stride_rate, R.drawable.fitsmart_layout_icon_stride_rate,
            R.drawable.fitsmart_layout_units_spm, R.drawable.fitsmart_layout_units_spm);

    /**
     * Codes run from 0 to 7 in declaration order.
     */
    private final int simpleMetric;
    private final int textId;
    private final int imageId;
    private final int unitsMetricId;
    private final int unitsImperialId;

    private IndicatorType(int simpleMetric, int textId, int imageId, int unitsMetricId, int unitsImperialId) {
        this.simpleMetric = simpleMetric;
        this.textId = textId;
        this.imageId = imageId;
        this.unitsMetricId = unitsMetricId;
        this.unitsImperialId = unitsImperialId;
    }

    /**
     * Finds the metric of a watch metric code.
     *
     * @param simpleMetric the watch's metric code
     * @return the metric, EMPTY for a code the list does not know
     */
    public static IndicatorType fromValue(int simpleMetric) {
        // Codes are unique, so the first match is the only one. For example, fromValue(3) gives
        // PACE, while fromValue(9) or a negative code gives EMPTY, as does 0 itself.
        for (IndicatorType indicatorType : values()) {
            if (indicatorType.simpleMetric == simpleMetric) {
                return indicatorType;
            }
        }
        return EMPTY;
    }

    /**
     * @return the watch's metric code
     */
    public int getSimpleMetric() {
        return simpleMetric;
    }

    /**
     * @return the label's string id, -1 for EMPTY
     */
    public int getTextId() {
        return textId;
    }

    /**
     * @return the icon's drawable id
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * @return the drawable id of the metric unit
     */
    public int getUnitsMetricId() {
        return unitsMetricId;
    }

    /**
     * @return the drawable id of the imperial unit
     */
    public int getUnitsImperialId() {
        return unitsImperialId;
    }
}
