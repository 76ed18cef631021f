package com.lorvidex.micoach.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher shows the home fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherShowsHomeFragment() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void newIntentShowsNamedFragmentInSameActivity() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        activity.onNewIntent(new Intent().putExtra(HomeActivity.OPENING_FRAGMENT_TAG, HomeFragment.TAG));
        activity.getSupportFragmentManager().executePendingTransactions();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
    }
}
