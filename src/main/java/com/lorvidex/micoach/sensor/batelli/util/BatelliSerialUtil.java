package com.lorvidex.micoach.sensor.batelli.util;

import com.lorvidex.micoach.R;

/**
 * Class responsible for Batelli serial parsing/checking
 */
public final class BatelliSerialUtil {

    private static final String BATELLI_COLOR_BLACK_D = "D109";

    private static final String BATELLI_COLOR_BLACK = "109";

    private static final int SERIAL_LENGTH = 7;

    private BatelliSerialUtil() {
    }

    /**
     * Gets the last 7 characters of the serial
     * 
     * @param serial the serial number
     * @return 7 character serial to show to the user
     */
    public static String getSerialToShow(String serial) {
        // Null serials and serials of 7 characters or fewer come back unchanged. Longer ones keep
        // only the tail, e.g. "ABCDEFGHIJ" gives "DEFGHIJ".
        String serialToShow = serial;
        if (serialToShow != null && serialToShow.length() > SERIAL_LENGTH) {
            serialToShow = serialToShow.substring(serialToShow.length() - SERIAL_LENGTH, serialToShow.length());
        }
        return serialToShow;
    }

    /**
     * Get the resource ID for the Batelli image
     * 
     * @param serial the batelli serial number
     * @return the resource id
     */
    public static int getBatelliImageResId(String serial) {
        return isBlack(serial) ? R.drawable.device_detail_fitsmart_black
                : R.drawable.device_detail_fitsmart_white;
    }

    /**
     * Gets the color of the batelli based on its serial
     * 
     * @param serial the batelli serial to check
     * @return True if the batelli is black
     */
    public static boolean isBlack(String serial) {
        boolean result = false;
        if (serial != null) {
            // Both prefixes are checked, since "D109" does not start with "109". A null serial
            // counts as not black, so the white image is used.
            if (serial.startsWith(BATELLI_COLOR_BLACK) || serial.startsWith(BATELLI_COLOR_BLACK_D)) {
                result = true;
            }
        }
        return result;
    }
}
