package com.lorvidex.ui.widget.extension.base;

import roboguice.activity.RoboActionBarActivity;

/**
 * Base of the app's fragment screens with an action bar: injected members, views, extras and
 * resources (RoboGuice) on an AppCompat activity.
 */
public class AdidasRoboActivity extends RoboActionBarActivity {
}
