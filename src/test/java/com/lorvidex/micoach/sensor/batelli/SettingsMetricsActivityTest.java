/*
 * Drives SettingsMetricsActivity, a ViewPager with one page per watch screen, by tapping page
 * buttons, the add and delete views, and items in the dialog each slot opens. It then reads back
 * what BatelliPreferencesService stored, by way of stored(). The first test goes through single
 * and double screens, the names checkbox, and how picking EMPTY shrinks or removes a screen. The
 * second fills the pager to its limit of ten screens and checks that stopping the activity drops
 * the slots left unset. start() sets controller and pager, which page() and the second test's
 * pause and stop depend on, so every test calls it first.
 */
package com.lorvidex.micoach.sensor.batelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.batelli.preferences.Metric;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesService;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.models.IndicatorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

/**
 * The editor of the watch's in-workout screens, opened as the watch's settings screen opens it;
 * the stored screens are written as the watch's metric codes, "top:bottom" for a double screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMetricsActivityTest {

    /**
     * The slot ids pick() taps: the upper and lower half of a screen page.
     */
    private static final int TOP = R.id.settings_metrics_relativelayout_indicator1;
    private static final int BOTTOM = R.id.settings_metrics_relativelayout_indicator2;

    private final Application app = RuntimeEnvironment.getApplication();
    private final BatelliPreferencesService preferences = RoboGuice.getInjector(app).getInstance(BatelliPreferencesService.class);
    private final BatelliSharedPreferencesHelper helper = RoboGuice.getInjector(app).getInstance(BatelliSharedPreferencesHelper.class);
    /**
     * The activity's controller is kept so the second test can pause and stop the activity after
     * its setup.
     */
    private ActivityController<SettingsMetricsActivity> controller;
    private ViewPager pager;

    @Test
    public void screensAreEditedAndEachChangeIsSavedAsASettingsChange() {
        // Only the dirty flag is raised here, and that is enough for the bar to show.
        helper.setDirty();
        SettingsMetricsActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SettingsMetrics_NotificationBar_notificationBar).getVisibility());
        // With nothing stored yet there are two single screens with codes 1 and 2.
        assertEquals("1;2", stored());
        View names = activity.findViewById(R.id.settings_metrics_checkbox_show_metrics);
        // The names checkbox stays disabled while no screen is double.
        assertFalse(names.isEnabled());

        page(0).findViewById(R.id.settings_metrics_imagebutton_double).performClick();
        assertTrue(names.isEnabled());
        // HEART_RATE in the bottom slot of the now double first screen is stored as "1:5".
        pick(0, BOTTOM, IndicatorType.HEART_RATE);
        assertEquals("1:5;2", stored());
        assertTrue(helper.isSettingsChanged());
        // The checkbox, enabled by the double screen, stores its state in the preferences at once.
        names.performClick();
        assertTrue(preferences.loadPreferences().isEnableMetricsNameScreen());
        // "none" on the top slot leaves the bottom metric alone on the screen
        pick(0, TOP, IndicatorType.EMPTY);
        // Emptying the top slot moves code 5 up to a single screen, and with no double screen left
        // the checkbox is disabled again.
        assertEquals("5;2", stored());
        assertFalse(names.isEnabled());

        View add = activity.findViewById(R.id.settings_metrics_imageview_add);
        // Add while the first of two pages is shown stores nothing, but after moving to the last
        // page the next add appends a screen with code 0.
        add.performClick();
        assertEquals("5;2", stored());
        pager.setCurrentItem(1, false);
        add.performClick();
        assertEquals("5;2;0", stored());
        // The new third screen gets PACE, stored as code 3.
        pick(2, TOP, IndicatorType.PACE);
        assertEquals("5;2;3", stored());
        // Delete removes the third screen, the one just added.
        activity.findViewById(R.id.settings_metrics_imageview_delete).performClick();
        assertEquals("5;2", stored());
        // Emptying the only slot of a single screen removes the whole screen: "5;2" becomes "5".
        pick(1, TOP, IndicatorType.EMPTY);
        assertEquals("5", stored());
    }

    @Test
    public void atMostTenScreensAndLeavingMendsTheUnsetOnesOnEveryPage() {
        SettingsMetricsActivity activity = start();
        View add = activity.findViewById(R.id.settings_metrics_imageview_add);
        // Each pass shows the last page, appends a screen and gives it SPEED (code 4): 2 screens
        // at the start plus 8 passes gives 10.
        for (int pages = 2; pages < 10; pages++) {
            pager.setCurrentItem(pages - 1, false);
            add.performClick();
            pick(pages, TOP, IndicatorType.SPEED);
        }
        // An eleventh add is ignored, so ten screens stay stored.
        add.performClick();
        assertEquals("1;2;4;4;4;4;4;4;4;4", stored());

        activity.findViewById(R.id.settings_metrics_imageview_delete).performClick();
        // Delete and then add leaves a tenth screen with no metric, code 0.
        add.performClick();
        pager.setCurrentItem(0, false);
        // Making page 0 double gives it an unset bottom slot, stored as "1:0".
        page(0).findViewById(R.id.settings_metrics_imagebutton_double).performClick();
        assertEquals("1:0;2;4;4;4;4;4;4;4;0", stored());
        // Pause and stop are expected to drop both unset slots, leaving nine single screens.
        controller.pause().stop();
        assertEquals("1;2;4;4;4;4;4;4;4", stored());
    }

    private SettingsMetricsActivity start() {
        Intent intent = new Intent(app, SettingsMetricsActivity.class).putExtra("device_intent_name",
                new DeviceInfo("00:11:22:33:44:0B", 0, 0, "FIT SMART", "D1091234567", "1.2.3"));
        // setup() runs the activity through create, start and resume before the views are looked
        // up.
        controller = Robolectric.buildActivity(SettingsMetricsActivity.class, intent).setup();
        pager = (ViewPager) controller.get().findViewById(R.id.settings_metrics_viewpager_screens);
        return controller.get();
    }

    private View page(int position) {
        // The view comes from the fragment the adapter's getItem returns, so the pager must
        // already have built that page.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Taps a slot of a screen and picks a metric from the list it opens. */
    private void pick(int position, int slot, IndicatorType metric) {
        page(position).findViewById(slot).performClick();
        // The item is chosen by ordinal, so the dialog's list must be in IndicatorType order; the
        // latest dialog is the one the slot tap just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(metric.ordinal());
    }

    /**
     * Joins the stored screens with ";" and writes a double screen as "A:B": a double screen 1 and
     * 5 followed by a single 2 gives "1:5;2".
     */
    private String stored() {
        StringBuilder screens = new StringBuilder();
        for (Metric metric : preferences.loadPreferences().getDisplayedMetrics()) {
            screens.append(screens.length() == 0 ? "" : ";").append(metric.getMetricA());
            screens.append(metric.isSimple() ? "" : ":" + metric.getMetricB());
        }
        return screens.toString();
    }
}
