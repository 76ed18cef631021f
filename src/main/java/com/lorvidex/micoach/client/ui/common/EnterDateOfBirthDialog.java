/*
 * Shows a date picker set to the stored date of birth, or to today minus 30 years when none is
 * stored, and saves the picked day back to the profile as a Date.
 */
package com.lorvidex.micoach.client.ui.common;

import android.view.View;
import android.widget.DatePicker;

import com.lorvidex.micoach.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import roboguice.inject.InjectView;

/**
 * Picks the user's date of birth and stores it in the profile.
 */
public class EnterDateOfBirthDialog extends EnterValueDialog {

    private static final int DEFAULT_AGE = 30;

    @InjectView(R.id.enter_value_date)
    private DatePicker datePicker;

    @Override
    protected void showValue() {
        Calendar calendar = Calendar.getInstance();
        // The latest pickable day is now, so a birth date can't be set in the future.
        datePicker.setMaxDate(calendar.getTimeInMillis());
        Date dateOfBirth = userProfileService.getUserProfile().getDateOfBirth();
        if (dateOfBirth != null) {
            calendar.setTime(dateOfBirth);
        } else {
            calendar.add(Calendar.YEAR, -DEFAULT_AGE);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibility(View.VISIBLE);
    }

    @Override
    protected void saveValue() {
        // Months are 0-based in both DatePicker and Calendar, so they pass through unchanged; the
        // time of day becomes midnight in the default time zone.
        userProfileService.updateDateOfBirth(new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth()).getTime());
    }
}
