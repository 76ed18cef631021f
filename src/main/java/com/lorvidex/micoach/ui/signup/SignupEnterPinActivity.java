/*
 * Lets the user choose a four-character passcode by typing it twice. Tapping the OK view checks
 * both fields and, when they agree, stores the passcode and finishes with RESULT_OK. On an error
 * the message goes to the error view and the screen stays open; leaving without success returns
 * Android's default RESULT_CANCELED.
 */
package com.lorvidex.micoach.ui.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.BaseActivity;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Creates the user's passcode: the user enters a four-digit passcode twice. Started for result, it
 * stores the passcode and returns RESULT_OK, or returns RESULT_CANCELED when the user goes back.
 * The String extra {@link #PIN_ACTIVITY_TITLE} is the title it shows.
 */
public class SignupEnterPinActivity extends BaseActivity {

    /** The extra holding the title. */
    public static final String PIN_ACTIVITY_TITLE = "PIN_ACTIVITY_TITLE";

    private static final int PIN_LENGTH = 4;

    /**
     * Optional, so a missing extra leaves this null and the layout's own title text stays.
     */
    @InjectExtra(value = PIN_ACTIVITY_TITLE, optional = true)
    private String title;

    @InjectView(R.id.pin_title)
    private TextView titleView;

    @InjectView(R.id.pin_first)
    private EditText firstPin;

    @InjectView(R.id.pin_second)
    private EditText secondPin;

    @InjectView(R.id.pin_error)
    private TextView errorView;

    @Inject
    private LocalSettingsService localSettingsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RoboGuice assigns the injected views when the content view is set, so titleView and the
        // fields can be used only after this call.
        setContentView(R.layout.old_signup_enter_pin);
        if (title != null) {
            titleView.setText(title);
        }
        findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPin();
            }
        });
    }

    /**
     * Only the first field's length is checked; the second field must then equal it exactly.
     * Example: 123 gives the length error, 1234 and 1243 give the mismatch error, and 1234 twice
     * stores the passcode. An earlier error text stays until it is replaced.
     */
    private void createPin() {
        String pin = firstPin.getText().toString();
        if (pin.length() != PIN_LENGTH) {
            errorView.setText(R.string.kPasscodeLengthStr);
        } else if (!pin.equals(secondPin.getText().toString())) {
            errorView.setText(R.string.kPasscodeMismatchStr);
        } else {
            // Stored before setResult and finish, so the caller finds the new passcode already
            // saved when it receives RESULT_OK.
            localSettingsService.setPasscode(pin);
            setResult(RESULT_OK);
            finish();
        }
    }
}
