package com.lorvidex.micoach.ui.home.stats;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StatsHelper {

    /**
     * The value at which no more fraction digits start to show. E.g.: above this value there will be no digits
     * displayed after the decimal separator.
     */
    private static final int VALUE_TRUNCATE_THRESHOLD = 1000;

    private StatsHelper() {}

    /**
     * Values below 1000 get exactly two fraction digits and at least two integer digits, with US
     * separators: 5.0 gives "05.00" and 12.345 gives "12.35". Negative values also take this
     * branch.
     */
    public static String formatDistanceOrWeight(float value) {
        String ret;

        if (value < VALUE_TRUNCATE_THRESHOLD) {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat df = (DecimalFormat) nf;
            df.setMinimumFractionDigits(2);
            df.setMinimumIntegerDigits(2);
            df.setMaximumFractionDigits(2);
            ret = df.format(value);
        } else {
            // The fraction is dropped, not rounded, and no grouping separator is added: 1234.9
            // gives "1234".
            ret = Integer.toString((int) value);
        }

        return ret;
    }
}
