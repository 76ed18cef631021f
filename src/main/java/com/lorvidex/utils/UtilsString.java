/*
 * Static helpers that turn numbers into display strings, always formatted with Locale.US so the
 * digits and the decimal point don't change with the device locale.
 */
package com.lorvidex.utils;

import java.util.Locale;

/**
 * Text helpers: placeholders, paces, speeds and durations.
 */
public final class UtilsString {

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 3600;

    private UtilsString() {
    }

    /**
     * Replaces a literal placeholder, such as "%1", in a text.
     *
     * @param text the text
     * @param placeholder the placeholder
     * @param value its value
     * @return the text with each placeholder replaced
     */
    public static String paramText(String text, String placeholder, String value) {
        // String.replace matches the placeholder literally, not as a regex, and replaces every
        // occurrence.
        return text.replace(placeholder, value);
    }

    /**
     * Formats a pace in decimal minutes as minutes and seconds.
     *
     * @param paceMinutes the pace, 5.556 for 5:33
     * @return the pace as m:ss
     */
    public static String paceToString(float paceMinutes) {
        // Rounding to whole seconds happens before the split, so 4.995 becomes 300 s and prints
        // 5:00, not 4:60; 5.556 gives 333 s, which prints 5:33.
        long seconds = Math.round(paceMinutes * SECONDS_PER_MINUTE);
        return String.format(Locale.US, "%d:%02d", seconds / SECONDS_PER_MINUTE, seconds % SECONDS_PER_MINUTE);
    }

    /**
     * Formats a speed with one decimal.
     *
     * @param speed the speed
     * @return the speed, 10.8 for instance
     */
    public static String speedToString(float speed) {
        return String.format(Locale.US, "%.1f", speed);
    }

    /**
     * Formats a duration.
     *
     * @param seconds the duration in seconds
     * @param alwaysShowHours true to show the hours even when there are none
     * @return the duration as h:mm:ss, or m:ss under an hour unless the hours are asked for
     */
    public static String durationToString(long seconds, boolean alwaysShowHours) {
        long hours = seconds / SECONDS_PER_HOUR;
        long minutes = (seconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        long rest = seconds % SECONDS_PER_MINUTE;
        // Example: 3725 s gives 1:02:05; 125 s gives 2:05, or 0:02:05 with alwaysShowHours. Hours
        // are not wrapped into days, so 90000 s gives 25:00:00.
        if (hours > 0 || alwaysShowHours) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }
}
