/*
 * Runs the lifecycle shared by the picker screens. onCreate sets the layout and lets the subclass
 * fill the pickers in showValue. It then wires OK to saveValue followed by RESULT_OK, and Cancel
 * to RESULT_CANCELED; both close the activity. Subclasses use the injected profile and settings
 * services and the two number pickers with their unit labels.
 */
package com.lorvidex.micoach.client.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;

import roboguice.inject.InjectView;

/**
 * Base of the picker dialogs the settings rows start for result: OK stores the picked value and
 * returns RESULT_OK, Cancel (or back) returns RESULT_CANCELED and stores nothing.
 */
public abstract class EnterValueDialog extends BaseActivity {

    @InjectView(R.id.enter_value_first)
    protected NumberPicker firstPicker;

    @InjectView(R.id.enter_value_first_unit)
    protected TextView firstUnit;

    @InjectView(R.id.enter_value_second)
    protected NumberPicker secondPicker;

    @InjectView(R.id.enter_value_second_unit)
    protected TextView secondUnit;

    @Inject
    protected UserProfileService userProfileService;

    @Inject
    protected LocalSettingsService localSettingsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @InjectView fields are filled when the content view is set, so showValue must come
        // after this line.
        setContentView(R.layout.old_enter_value_dialog);
        showValue();
        findViewById(R.id.enter_value_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is stored before the result is set, so a caller that refreshes on the
                // result reads the new value.
                saveValue();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.enter_value_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Sets up the pickers with the stored value.
     */
    protected abstract void showValue();

    /**
     * Stores the picked value.
     */
    protected abstract void saveValue();

    /**
     * Shows a number picker with its unit.
     *
     * @param picker the picker
     * @param unit the unit's view
     * @param unitResId the unit, 0 for none
     * @param min the lowest value
     * @param max the highest value
     * @param value the value shown, kept within min and max
     */
    protected static void showPicker(NumberPicker picker, TextView unit, int unitResId, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // The value is clamped into range: with min 100 and max 250, a value of 260 shows 250.
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setVisibility(View.VISIBLE);
        // With unit 0 the unit view keeps whatever text and visibility the layout gave it.
        if (unitResId != 0) {
            unit.setText(unitResId);
            unit.setVisibility(View.VISIBLE);
        }
    }
}
