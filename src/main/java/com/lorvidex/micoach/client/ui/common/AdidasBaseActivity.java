package com.lorvidex.micoach.client.ui.common;

import roboguice.activity.RoboActionBarActivity;

/**
 * Base of the app's screens with an action bar: injected members and views (RoboGuice) on an
 * AppCompat activity.
 */
public class AdidasBaseActivity extends RoboActionBarActivity {
}
