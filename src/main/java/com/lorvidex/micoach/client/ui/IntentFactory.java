package com.lorvidex.micoach.client.ui;

import android.app.Application;
import android.content.Intent;

import com.google.inject.Inject;

/**
 * Makes the intents that leave a screen for another part of the app.
 */
public class IntentFactory {

    private final Application application;

    /**
     * Creates the factory.
     *
     * @param application the application
     */
    @Inject
    public IntentFactory(Application application) {
        this.application = application;
    }

    /**
     * Makes the intent that exits the app: it clears the app's screens and closes.
     *
     * @return the intent
     */
    public Intent createExitIntent() {
        return new Intent(application, ExitActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
