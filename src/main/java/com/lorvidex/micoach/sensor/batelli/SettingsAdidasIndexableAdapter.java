/*
 * Feeds IndicatorOption entries to a spinner; ArrayAdapter shows each entry's toString, which is
 * its label.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvidex.micoach.sensor.batelli.models.IndicatorOption;

import java.util.List;

/**
 * The metric list a slot of a watch screen is picked from, one row per option.
 */
public class SettingsAdidasIndexableAdapter extends ArrayAdapter<IndicatorOption> {

    /**
     * Creates the list.
     *
     * @param context the context
     * @param options the options, in the order of IndicatorType.values()
     */
    public SettingsAdidasIndexableAdapter(Context context, List<IndicatorOption> options) {
        // The adapter keeps the caller's order, so a row's position equals the IndicatorType
        // ordinal when the options follow values().
        super(context, android.R.layout.simple_spinner_item, options);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
