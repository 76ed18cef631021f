/*
 * A mutable model of one watch screen: its layout plus a top and a bottom metric, with isValid
 * telling whether the screen is complete.
 */
package com.lorvidex.micoach.sensor.batelli.models;

/**
 * One in-workout screen of the watch as it is edited: single or double, with its top and bottom
 * metric. Each screen is its own page, so two with the same metrics are not equal.
 */
public class MetricInfo {

    /**
     * A screen with one metric or two.
     */
    public enum LAYOUT_TYPES {
        SINGLE,
        DOUBLE
    }

    private LAYOUT_TYPES layoutType;
    private IndicatorType indicatorTop;
    private IndicatorType indicatorBottom;

    /**
     * Creates a screen.
     *
     * @param layoutType single or double
     * @param indicatorTop the top metric, the only one of a single screen
     * @param indicatorBottom the bottom metric, EMPTY on a single screen
     */
    public MetricInfo(LAYOUT_TYPES layoutType, IndicatorType indicatorTop, IndicatorType indicatorBottom) {
        this.layoutType = layoutType;
        this.indicatorTop = indicatorTop;
        this.indicatorBottom = indicatorBottom;
    }

    public LAYOUT_TYPES getLayoutType() {
        return layoutType;
    }

    /**
     * Switching to SINGLE keeps the bottom metric. isValid only ignores it, and it counts again if
     * the layout goes back to DOUBLE.
     */
    public void setLayoutType(LAYOUT_TYPES layoutType) {
        this.layoutType = layoutType;
    }

    public IndicatorType getIndicatorTop() {
        return indicatorTop;
    }

    public void setIndicatorTop(IndicatorType indicatorTop) {
        this.indicatorTop = indicatorTop;
    }

    public IndicatorType getIndicatorBottom() {
        return indicatorBottom;
    }

    public void setIndicatorBottom(IndicatorType indicatorBottom) {
        this.indicatorBottom = indicatorBottom;
    }

    /**
     * @return true when every slot the layout shows has a metric
     */
    public boolean isValid() {
        // A single screen needs only a top metric, while a double needs both. SINGLE(TIME, EMPTY)
        // and DOUBLE(TIME, PACE) are valid, but DOUBLE(TIME, EMPTY) is not.
        return indicatorTop != IndicatorType.EMPTY && (layoutType == LAYOUT_TYPES.SINGLE || indicatorBottom != IndicatorType.EMPTY);
    }
}
