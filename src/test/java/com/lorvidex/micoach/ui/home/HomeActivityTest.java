/*
 * Builds HomeActivity through create, start and resume, then checks that the home fragment is
 * found by its tag and is the only top-level fragment.
 */
package com.lorvidex.micoach.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        // Child fragments of the home fragment live in its own child manager and are not counted
        // here.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
