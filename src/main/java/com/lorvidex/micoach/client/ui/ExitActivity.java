/*
 * Finishing in onCreate, before any layout is set, ends the activity that the exit intent left as
 * the task's only one.
 */
package com.lorvidex.micoach.client.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The exit target. Started on a cleared task (see {@link IntentFactory#createExitIntent()}), it
 * closes at once, so no screen of the app is left.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
