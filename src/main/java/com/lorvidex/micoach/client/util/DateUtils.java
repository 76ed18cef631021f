/*
 * Turns dates into medium-style text for a given language.
 */
package com.lorvidex.micoach.client.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Formats a date in the medium style of a language.
     *
     * @param date the date, or null
     * @param languageCode the language, "en" for instance
     * @return the date, "Jan 5, 1980" in English, or an empty text for no date
     */
    public static String format(Date date, String languageCode) {
        if (date == null) {
            return "";
        }
        // The locale is built from the language alone, so the pattern is that language's default,
        // and a new formatter is made on each call.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale(languageCode)).format(date);
    }
}
