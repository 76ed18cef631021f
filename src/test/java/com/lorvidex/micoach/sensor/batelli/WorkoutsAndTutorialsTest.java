/*
 * Runs WorkoutsActivity and TutorialsActivity in Robolectric with the same DeviceInfo extra the
 * other watch screens get. The workouts test stores one plan workout and two custom workouts
 * through the injected services and switches between the tab that lists them and the watch tab. It
 * checks that tapping a row adds the workout to BatelliWorkoutsService or removes it, raises the
 * workout-list flag and shows slot images, and that finishing sends command 19 with the watch. The
 * tutorials test checks the four rows and the footer, builds the description screen from the
 * intent the list starts, and follows its play button to the link it opens. rows() reads the row
 * texts through the adapter and skips footers.
 */
package com.lorvidex.micoach.sensor.batelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.BaseIntervalWorkout;
import com.lorvidex.micoach.client.store.domain.workout.sf.BaseSfWorkout;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliWorkoutsService;
import com.lorvidex.micoach.persistency.plan.PlanService;
import com.lorvidex.micoach.persistency.workout.CustomWorkoutListService;
import com.lorvidex.micoach.sensor.batelli.fragments.AssessmentIntervalFactory;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.sync.SensorSyncMessengerService;
import com.lorvidex.micoach.sensor.batelli.tutorials.TutorialDescriptionActivity;
import com.lorvidex.micoach.sensor.batelli.tutorials.TutorialInfo;
import com.lorvidex.micoach.sensor.batelli.tutorials.TutorialsActivity;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The watch's workouts and tutorials screens, opened as the paired devices screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutsAndTutorialsTest {

    /**
     * Each test gets a new instance, so the application and the watch are set up again for every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same watch is registered in SensorDatabase and described in the intent, so the upload
     * check can compare the sensor in the request with it.
     */
    private final Sensor watch = new Sensor("00:11:22:33:44:0B", "FIT SMART", 0, EnumSet.of(ProvidedService.BATELLI_SERVICE));

    @Test
    public void workoutsGoOnAndOffTheWatchInTheirSlotsAndLeavingUploadsThem() {
        get(PlanService.class).setPlanWorkouts(Arrays.<BaseWorkout>asList(new BaseIntervalWorkout("Assessment",
                AssessmentIntervalFactory.createAssessmentIntervals(), true)));
        get(CustomWorkoutListService.class).setCustomWorkouts(Arrays.<BaseWorkout>asList(new BaseSfWorkout("Core",
                Collections.emptyList()), new BaseSfWorkout("Legs", Collections.emptyList())));
        get(SensorDatabase.class).setSensorForService(ProvidedService.BATELLI_SERVICE, watch);
        // The list shown first is empty, since no workout has been put on the watch yet.
        WorkoutsActivity activity = Robolectric.buildActivity(WorkoutsActivity.class, intent(WorkoutsActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.tabs_listview);
        assertEquals("[]", rows(list));
        activity.findViewById(R.id.tabs_radiobutton_workouts).performClick();
        // The plan workout is listed before the custom ones, which keep their stored order.
        assertEquals("[Assessment, Core, Legs]", rows(list));

        // Legs (row 2) is tapped before Assessment (row 0), and the stored list keeps the order of
        // the taps, not the order of the rows.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList("Legs", "Assessment"), get(BatelliWorkoutsService.class).listWorkouts());
        assertTrue(get(BatelliSharedPreferencesHelper.class).isWorkoutListChanged());
        activity.findViewById(R.id.tabs_radiobutton_watch).performClick();
        assertEquals("[Legs, Assessment]", rows(list));
        // Slots count from 1, so the row at position 1 shows the image for slot 2.
        ImageView slot = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.batelli_workout_imageview_slot);
        assertEquals(R.drawable.fitsmart_slot_id_2, shadowOf(slot.getDrawable()).getCreatedFromResId());
        // On the watch tab a tap removes the workout: Legs goes and Assessment moves up to
        // position 0.
        shadowOf(list).performItemClick(0);
        assertEquals("[Assessment]", rows(list));

        activity.finish();
        // The first service started after finishing is skipped; only the second one is checked as
        // the upload.
        shadowOf(app).getNextStartedService();
        Intent upload = shadowOf(app).getNextStartedService();
        // 19 is the same workout upload the device settings screen sends when only the workout
        // list has changed.
        assertEquals(19, upload.getIntExtra(SensorSyncMessengerService.EXTRA_SYNC_COMMAND, -1));
        assertEquals(watch, upload.getParcelableExtra(SensorSyncMessengerService.EXTRA_SENSOR));
    }

    @Test
    public void tutorialsListTheFourVideosAndOneOpensToPlayItsVideo() {
        TutorialsActivity activity = Robolectric.buildActivity(TutorialsActivity.class, intent(TutorialsActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.tutorials_video_AdidasIndexableListView);
        assertEquals("[Unboxing, Getting started, Get coached, Strength and flexibility]", rows(list));
        // The list has one footer view, which rows() leaves out of the titles above.
        assertEquals(1, list.getFooterViewsCount());

        // The third row, "Get coached", must start the description screen with its TutorialInfo
        // under "tutorial_extra".
        shadowOf(list).performItemClick(2);
        Intent description = shadowOf(activity).getNextStartedActivity();
        assertEquals("Get coached", ((TutorialInfo) description.getSerializableExtra("tutorial_extra")).getTitle());
        // The description screen is built from the very intent the list started, so it sees the
        // same extra.
        TutorialDescriptionActivity screen = Robolectric.buildActivity(TutorialDescriptionActivity.class, description).setup().get();
        assertEquals("Get coached", screen.getTitle());
        assertEquals(activity.getString(R.string.tutorial_get_coached_detail),
                ((TextView) screen.findViewById(R.id.tutorial_description_adidastextview_detail)).getText());
        // The play button is expected to start an activity whose data is the video link from the
        // string resources.
        screen.findViewById(R.id.tutorial_description_button_play).performClick();
        assertEquals(activity.getString(R.string.video_tutorials_getting_coached_link),
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    private Intent intent(Class<?> screen) {
        // The extra is built from the watch's current values in the same argument order as in the
        // other watch screen tests.
        return new Intent(app, screen).putExtra("device_intent_name", new DeviceInfo(watch.getAddress(), watch.getConnectionType(),
                watch.getServiceId(), watch.getName(), watch.getSerialNumber(), watch.getFirmwareVersion()));
    }

    /** The texts of a list's rows, without its footer. */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Positions run from 0 up to the count without the footers, which holds as long as the
        // list has no header views.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row that is itself a TextView is read directly; otherwise the name TextView inside
            // the row is read.
            TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.batelli_workout_textview_name));
            rows.add(text.getText().toString());
        }
        // List.toString gives the bracketed form the assertions compare against, such as "[Legs,
        // Assessment]".
        return rows.toString();
    }

    private <T> T get(Class<T> type) {
        return RoboGuice.getInjector(app).getInstance(type);
    }
}
