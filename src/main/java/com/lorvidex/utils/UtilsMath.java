/*
 * Static float helpers that convert speeds, distances and weights between units and round to a
 * number of decimals; the private constructor stops the class from being instantiated.
 */
package com.lorvidex.utils;

/**
 * Unit conversions and rounding.
 */
public final class UtilsMath {

    private static final float KM_PER_MILE = 1.609344f;
    private static final float LBS_PER_KG = 2.2046226f;
    private static final float SECONDS_PER_HOUR = 3600f;
    private static final float MINUTES_PER_HOUR = 60f;

    private UtilsMath() {
    }

    /**
     * Turns a speed per hour into a pace in decimal minutes per the same distance unit.
     *
     * @param speedPerHour km/h or mph
     * @return minutes per km or per mile (10.8 km/h gives 5.556)
     */
    public static float speedToPace(float speedPerHour) {
        // Example: 60 / 10.8 = 5.556 min/km; a speed of 0 gives positive infinity, because float
        // division doesn't throw.
        return MINUTES_PER_HOUR / speedPerHour;
    }

    /**
     * Converts thousandths of a metre per second to km/h.
     *
     * @param speed the speed in mm/s (3000 is 3 m/s)
     * @return the speed in km/h
     */
    public static float thousandthMetersPerSecToKph(int speed) {
        // Dividing by 1000f first makes the arithmetic float. Example: 3000 gives 3 m/s, then
        // 10800 m/h, then 10.8 km/h.
        return speed / 1000f * SECONDS_PER_HOUR / 1000f;
    }

    /**
     * Converts thousandths of a metre per second to mph.
     *
     * @param speed the speed in mm/s
     * @return the speed in mph
     */
    public static float thousandthMetersPerSecToMph(int speed) {
        // Example: 10.8 km/h / 1.609344 gives about 6.711 mph.
        return thousandthMetersPerSecToKph(speed) / KM_PER_MILE;
    }

    /**
     * Rounds half up to the given number of decimals.
     *
     * @param value the value
     * @param decimals the number of decimals kept
     * @return the rounded value
     */
    public static float round(float value, int decimals) {
        double factor = Math.pow(10, decimals);
        // The product is a double before Math.round, which rounds halves up toward positive
        // infinity. Example: 5.556 with 1 decimal gives 55.56, then 56, then 5.6.
        return (float) (Math.round(value * factor) / factor);
    }

    /**
     * Converts mph to km/h.
     *
     * @param mph the speed in mph
     * @return the speed in km/h
     */
    public static float mphToKph(float mph) {
        return mph * KM_PER_MILE;
    }

    /**
     * Converts kilograms to pounds.
     *
     * @param kg the weight in kg
     * @return the weight in lb
     */
    public static float kgToLbs(float kg) {
        return kg * LBS_PER_KG;
    }

    /**
     * Converts kilometres to miles (or metres to thousandths of a mile).
     *
     * @param km the distance in km
     * @return the distance in miles
     */
    public static float kmToMiles(float km) {
        return km / KM_PER_MILE;
    }
}
