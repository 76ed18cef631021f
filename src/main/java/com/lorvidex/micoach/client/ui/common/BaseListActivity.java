package com.lorvidex.micoach.client.ui.common;

import roboguice.activity.RoboListActivity;

/**
 * Base of the app's plain list screens without an action bar, with injected members and views
 * (RoboGuice).
 */
public class BaseListActivity extends RoboListActivity {
}
