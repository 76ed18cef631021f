package com.lorvidex.micoach.client.ui.common;

import roboguice.activity.RoboActivity;

/**
 * Base of the app's plain screens without an action bar, with injected members and views
 * (RoboGuice).
 */
public class BaseActivity extends RoboActivity {
}
