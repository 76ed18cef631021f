/*
 * Stateless; the intent has no flags or extras. SettingsAccountScreen starts it with
 * startActivity, so that caller does not read the screen's result.
 */
package com.lorvidex.micoach.client.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Makes the intents that open the loading screen.
 */
public class LoadingScreenIntentFactory {

    /**
     * Makes the intent of the complete sync with the user's web account. Started for result, the
     * screen returns RESULT_OK when it brought the user's zones and RESULT_CANCELED when not.
     *
     * @param context a context
     * @return the intent
     */
    public Intent createCompleteSyncIntent(Context context) {
        return new Intent(context, LoadingScreen.class);
    }
}
