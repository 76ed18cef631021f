/*
 * Before each test, one interval plan workout and one strength custom workout are put into the
 * injected services and HomeActivity is launched, so the pull-up lists them. The fields then hold
 * the layout, its pull button, the sliding container and the list. tap and drag feed synthetic
 * touch events to the pull button and idle the main looper for a second so movement settles. draw
 * records the rectangles and circles a view paints. Closed, the container is translated down and
 * the list shows one row; open, the translation is 0 and all three rows show.
 */
package com.lorvidex.micoach.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Injector;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.BaseIntervalWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.Interval;
import com.lorvidex.micoach.client.store.domain.workout.cardio.IntervalDefinition;
import com.lorvidex.micoach.client.store.domain.workout.sf.BaseSfWorkout;
import com.lorvidex.micoach.client.store.domain.workout.sf.TrainingComponent;
import com.lorvidex.micoach.persistency.plan.PlanService;
import com.lorvidex.micoach.persistency.workout.CustomWorkoutListService;
import com.lorvidex.micoach.ui.home.workouts.WorkoutAdapterType;
import com.lorvidex.micoach.ui.home.workouts.WorkoutZonesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import roboguice.RoboGuice;

/**
 * The home screen's more-workouts pull-up: opened and closed by tap and drag, the stored workouts
 * listed, only the first while closed, and each row's zones.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreWorkoutsPullupTest {

    private HomeActivity activity;
    private SlideUpLayout slideUpLayout;
    private View pullButton;
    private View container;
    private ListView list;

    @Before
    public void launchWithWorkouts() {
        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        // Intervals of 60 s and 120 s, 180 s in all, which the strip test expects split into a
        // first third and the remaining two thirds.
        injector.getInstance(PlanService.class).setPlanWorkouts(Arrays.<BaseWorkout>asList(new BaseIntervalWorkout(
                "Intervals", new IntervalDefinition(Arrays.asList(new Interval(1, 60), new Interval(4, 120))), false)));
        // Components 5, 1 and 4, which the row test expects drawn as three circles, the third one
        // red.
        injector.getInstance(CustomWorkoutListService.class).setCustomWorkouts(Arrays.<BaseWorkout>asList(
                new BaseSfWorkout("Core", Arrays.asList(new TrainingComponent(5), new TrainingComponent(1),
                        new TrainingComponent(4)))));

        // The workouts are stored before the activity is built so the pull-up's list is filled
        // from them.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs work the activity posted to the main looper, so the closed position and the list
        // contents are settled before the fields are read.
        ShadowLooper.idleMainLooper();
        slideUpLayout = (SlideUpLayout) activity.findViewById(R.id.home_slide_up_layout);
        pullButton = activity.findViewById(R.id.home_more_pull_button);
        container = activity.findViewById(R.id.pullup_content_layout);
        list = (ListView) activity.findViewById(R.id.more_workouts_listview);
    }

    @Test
    public void opensAndClosesByTapAndDrag() throws Exception {
        float closedY = container.getTranslationY();
        assertTrue(closedY > 0);
        assertEquals(1, list.getAdapter().getCount());

        tap();
        assertTrue(slideUpLayout.isOpened());
        assertEquals(0f, container.getTranslationY(), 0f);
        // Open, the list has three rows: the plan workout, a "Single workouts" header and the
        // custom workout.
        assertEquals(3, list.getAdapter().getCount());

        // A drag of an eighth of the height leaves the pull-up open, while half the height closes
        // it, so the closing threshold lies between the two.
        drag(slideUpLayout.getHeight() / 8);
        assertTrue(slideUpLayout.isOpened());
        assertEquals(0f, container.getTranslationY(), 0f);

        drag(slideUpLayout.getHeight() / 2);
        assertFalse(slideUpLayout.isOpened());
        assertEquals(closedY, container.getTranslationY(), 0f);
        // Closing returns to the same translation as at launch and shrinks the list back to its
        // first row.
        assertEquals(1, list.getAdapter().getCount());

        tap();
        assertTrue(slideUpLayout.isOpened());
    }

    @Test
    public void rowsDrawIntervalStripsByDurationAndStrengthCircles() {
        tap();
        // Rows are read by position among the ListView's laid-out children, so child 0 is the plan
        // workout's row.
        View strip = list.getChildAt(0).findViewById(R.id.workout_zones);
        float width = strip.getWidth();
        int blue = activity.getResources().getColor(R.color.kMiCoachZoneBlue);
        int red = activity.getResources().getColor(R.color.kMiCoachZoneRed);
        // 60 of 180 s is a third of the width in blue and 120 s the other two thirds in red; the
        // expected boundaries are float strings, so the view must compute exactly width / 3.
        assertEquals(Arrays.asList("rect 0.0-" + width / 3 + " " + blue, "rect " + width / 3 + "-" + width + " " + red),
                draw(strip));

        assertEquals("Single workouts", ((android.widget.TextView) list.getChildAt(1)).getText().toString());
        List<String> circles = draw(list.getChildAt(2).findViewById(R.id.workout_zones));
        assertEquals(3, circles.size());
        // Only the third circle's colour is checked, from the colour that ends its recorded
        // string.
        assertTrue(circles.get(2).startsWith("circle") && circles.get(2).endsWith(" " + red));
    }

    @Test
    public void anOpenPullupStaysOpenOnARowTapAndANewSize() {
        tap();
        // A down and an up on the list at (10, 40) with no move is a tap on a row, not on the pull
        // button.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 40, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(slideUpLayout.isOpened());
        assertEquals(0f, container.getTranslationY(), 0f);

        // Laying the layout out again with 100 px less height checks that a resize keeps an open
        // pull-up at translation 0.
        slideUpLayout.layout(0, 0, slideUpLayout.getWidth(), slideUpLayout.getHeight() - 100);
        assertEquals(0f, container.getTranslationY(), 0f);
    }

    @Test
    public void aRowRedrawsANewWorkoutAndAnotherTypeAskedOfTheShownPullupIsListed() {
        tap();
        WorkoutZonesView zones = (WorkoutZonesView) list.getChildAt(0).findViewById(R.id.workout_zones);
        // The invalidated flag is cleared first so the assertion below sees only what initWorkout
        // causes.
        shadowOf(zones).clearWasInvalidated();
        zones.initWorkout(new BaseSfWorkout("Core", Arrays.asList(new TrainingComponent(5))));
        assertTrue(shadowOf(zones).wasInvalidated());

        assertEquals(3, list.getAdapter().getCount());
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
        // Asked for type ALL while it is shown, the existing pull-up changes its list in place
        // from three rows to two, seen through the same ListView held in the field.
        MoreWorkoutsPullupFragment.getOrCreate(R.id.more_workouts_container, home.getChildFragmentManager(),
                WorkoutAdapterType.ALL);
        assertEquals(2, list.getAdapter().getCount());
    }

    private void tap() {
        // Down and up come back to back at y 500 with no move between them, which the layout takes
        // as a tap.
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        // Idling for a second lets the open or close movement finish before the test reads the
        // translation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Drags the pull button down slowly (not a tap). */
    private void drag(int distance) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 100);
        // The move starts at y 100 and ends lower by distance; callers derive distance from the
        // height by integer division.
        touch(MotionEvent.ACTION_MOVE, 100 + distance);
        // the layout tells a tap from a drag by the wall clock
        Thread.sleep(250);
        touch(MotionEvent.ACTION_UP, 100 + distance);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void touch(int action, float y) {
        // Down time and event time are both 0, so the events carry no timing; x is fixed at 10 and
        // only y varies.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        pullButton.dispatchTouchEvent(event);
        // recycle returns the event to the pool, so it must not be used after dispatch.
        event.recycle();
    }

    private static List<String> draw(View view) {
        // Only drawRect and drawCircle are overridden; every other Canvas call goes to the normal
        // canvas and leaves no entry.
        final List<String> shapes = new ArrayList<String>();
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Each entry holds the shape, its horizontal extent or centre, and the paint
                // colour as an int, matching the expected strings the tests build.
                shapes.add("rect " + left + "-" + right + " " + paint.getColor());
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                shapes.add("circle " + cx + " " + paint.getColor());
            }
        });
        return shapes;
    }
}
