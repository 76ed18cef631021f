/*
 * Starts the run score and chart screens with the data their callers supply. For
 * RunScoreDetailsActivity, that data is intent extras. For DetailsChartScreen, it is state the
 * test writes first: a saved CompletedWorkout, its timestamp under the last-selected key, and a
 * PNG at the image cache path for that workout. The screens' text views and the latest AlertDialog
 * are then checked for shown values or an error.
 */
package com.lorvidex.micoach.client.ui.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Injector;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.service.ConditionService;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.persistency.data.ImageCacheService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

/**
 * The run score and chart screens, started with what their callers hand them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {

    /**
     * Raw settings key holding the timestamp of the last selected workout. The chart screen uses
     * it to find its workout.
     */
    private static final long LAST_SELECTED_WORKOUT_TS = 6369347107918412502L;

    private final Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());

    @Test
    public void runScoreShowsScoreDateAndPredictedTimes() {
        // The time is set in UTC and the default zone is changed afterwards. The screen still
        // shows 7:45 and the UTC day, so it formats in UTC rather than the default zone.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The day New York's clocks go forward: the UTC time still shows.
        date.set(2015, Calendar.MARCH, 8, 19, 45, 0);
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Activity activity = runScore("620", date.getTimeInMillis(), true);

        assertEquals("Morning run", text(activity, R.id.TextViewWorkoutName));
        assertEquals("620", text(activity, R.id.run_score_value));
        assertEquals("03/08/2015", text(activity, R.id.TextViewWorkoutDate));
        assertTrue(text(activity, R.id.TextViewWorkoutTime).startsWith("7:45"));
        // Predicted times are passed as seconds in strings: 1500 shows as 00:25:00, 3125 as
        // 00:52:05, 6900 as 01:55:00 and 14400 as 04:00:00.
        assertEquals("00:25:00", text(activity, R.id.fivekmaratonValue));
        assertEquals("00:52:05", text(activity, R.id.tenkmaratonValue));
        assertEquals("01:55:00", text(activity, R.id.halfmaratonValue));
        assertEquals("04:00:00", text(activity, R.id.maratonValue));
    }

    @Test
    public void runScoreAtMaximumShowsInvalidText() {
        // A score of 1000 replaces every predicted time with Not available, even though the valid
        // flag is true.
        Activity activity = runScore("1000", 0, true);

        assertEquals("Not available", text(activity, R.id.fivekmaratonValue));
        assertEquals("Not available", text(activity, R.id.maratonValue));
    }

    @Test
    public void chartShowsCachedChartOfLastSelectedWorkout() throws Exception {
        cacheChart(selectStoredWorkout(), 300, 900);

        Activity activity = Robolectric.buildActivity(DetailsChartScreen.class).setup().get();

        BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.ImageView01)).getDrawable();
        // The shown bitmap keeps the cached file's 900 pixel height.
        assertEquals(900, image.getBitmap().getHeight());
        // Duration 3600 seconds shows as 1:00:00, and distance 12000 shows as 12.00 km.
        assertEquals("1:00:00", text(activity, R.id.summary_bar_time));
        assertEquals("12.00 km", text(activity, R.id.summary_bar_distance));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chartShowsErrorWithoutSelectedWorkoutOrForTooBigChart() throws Exception {
        // With no workout selected, the screen shows the error dialog.
        Robolectric.buildActivity(DetailsChartScreen.class).setup();
        assertCantDisplayChart();

        // A chart 6000 pixels tall gets the same error, while 900 in the previous test did not.
        cacheChart(selectStoredWorkout(), 300, 6000);
        Robolectric.buildActivity(DetailsChartScreen.class).setup();
        assertCantDisplayChart();
    }

    private void cacheChart(CompletedWorkout workout, int width, int height) throws Exception {
        int chartType = new ConditionService().getChartTypeGivenScreenShape(
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels);
        File chart = new File(injector.getInstance(ImageCacheService.class)
                .getCachePath(chartType, workout.getCompletedWorkoutId(), 0).substring("file://".length()));
        chart.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", chart);
    }

    private Activity runScore(String score, long date, boolean valid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunScoreDetailsActivity.class)
                .putExtra("workout_name", "Morning run").putExtra("workout_runscore", score)
                .putExtra("workout_runscore_date", date).putExtra("workout_isvalid", valid)
                .putExtra("workout_fivek", "1500").putExtra("workout_tenk", "3125")
                .putExtra("workout_half_maraton", "6900").putExtra("workout_maraton", "14400");
        return Robolectric.buildActivity(RunScoreDetailsActivity.class, intent).setup().get();
    }

    /**
     * Saves a workout with a fixed timestamp, 12000 distance and 3600 duration, then stores that
     * timestamp under the last-selected key so the chart screen loads it.
     */
    private CompletedWorkout selectStoredWorkout() throws Exception {
        CompletedWorkout workout = new CompletedWorkout();
        workout.setWorkoutTs(1400000000000L);
        workout.setDistance(12000);
        workout.setDuration(3600);
        injector.getInstance(CompletedWorkoutService.class).save(workout);
        injector.getInstance(LocalSettingsService.class).setRawUserInfoLong(LAST_SELECTED_WORKOUT_TS,
                workout.getWorkoutTs());
        return workout;
    }

    /**
     * Checks the latest dialog's message, then resets the shadow so the next check cannot see this
     * dialog again.
     */
    private static void assertCantDisplayChart() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The chart can't be displayed.", shadowOf(dialog).getMessage().toString());
        ShadowAlertDialog.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
