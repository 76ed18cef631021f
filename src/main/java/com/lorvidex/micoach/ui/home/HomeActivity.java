/*
 * Hosts one fragment in R.id.home_content, chosen by the String extra OPENING_FRAGMENT_TAG of the
 * launching intent or of a later one, and adds a settings item to the options menu. Both onCreate
 * and onNewIntent go through showFragment. showFragment replaces whatever is shown and passes all
 * of the intent's extras on as the new fragment's arguments.
 */
package com.lorvidex.micoach.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.Settings.SettingsScreen;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.sensor.paired.PairedDeviceFragment;

/**
 * The launcher. It shows the fragment named by the String extra {@link #OPENING_FRAGMENT_TAG},
 * the home fragment when there is none. It is singleTop, so an intent to it while it runs comes
 * to {@link #onNewIntent(Intent)}.
 */
public class HomeActivity extends AdidasBaseActivity {

    /** The extra naming the fragment to show. */
    public static final String OPENING_FRAGMENT_TAG = "OPENING_FRAGMENT_TAG";

    /** Options menu id of the item that opens the settings. */
    private static final int MENU_ID_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After a recreation the fragment manager restores the shown fragment itself, so adding
        // one here too would put a second copy over it.
        if (savedInstanceState == null) {
            showFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launching one.
        setIntent(intent);
        showFragment(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This item id is the only thing onOptionsItemSelected matches on.
        menu.add(Menu.NONE, MENU_ID_SETTINGS, Menu.NONE, R.string.kSettingsIconNameStr);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_SETTINGS) {
            startActivity(new Intent(this, SettingsScreen.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the fragment the intent names, with the intent's extras as its arguments.
     *
     * @param intent the intent
     */
    private void showFragment(Intent intent) {
        String tag = intent.getStringExtra(OPENING_FRAGMENT_TAG);
        Fragment fragment = createFragment(tag);
        // The whole extras bundle, including OPENING_FRAGMENT_TAG itself, becomes the fragment's
        // arguments.
        if (intent.getExtras() != null) {
            fragment.setArguments(intent.getExtras());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null tag stores the fragment under HomeFragment.TAG; an unknown tag still gives a home
        // fragment, stored under that tag.
        fragmentManager.beginTransaction().replace(R.id.home_content, fragment, tag == null ? HomeFragment.TAG : tag)
                .commit();
    }

    private Fragment createFragment(String tag) {
        // Only the paired device tag selects a different fragment; null or any other tag gives the
        // home fragment.
        return PairedDeviceFragment.TAG.equals(tag) ? new PairedDeviceFragment() : new HomeFragment();
    }
}
