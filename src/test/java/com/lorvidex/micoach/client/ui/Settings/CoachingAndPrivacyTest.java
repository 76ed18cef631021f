/*
 * Checks the coaching and privacy settings screens end to end under Robolectric. Services come
 * from the application's RoboGuice injector, so values seeded or read here are the ones the
 * screens use. The coaching screen shows zones in bpm, pace and speed, and saves the chosen
 * method. With no zones stored it instead starts LoadingScreen for a result, which either closes
 * the screen or rebuilds it with the synced data. The privacy screen turns the passcode on only
 * after a matching PIN comes back from SignupEnterPinActivity, but turns it off at once.
 */
package com.lorvidex.micoach.client.ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.BaseIntervalWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.MiCoachZone;
import com.lorvidex.micoach.client.store.domain.workout.sf.BaseSfWorkout;
import com.lorvidex.micoach.client.ui.LoadingScreen;
import com.lorvidex.micoach.persistency.plan.PlanService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;
import com.lorvidex.micoach.persistency.workout.CustomWorkoutListService;
import com.lorvidex.micoach.ui.signup.SignupEnterPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Coaching and zones, the complete sync it starts without zones, and the privacy settings with the
 * PIN screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachingAndPrivacyTest {

    /**
     * Raw settings key under which the chosen coaching method is stored as an int.
     */
    private static final long COACHING_METHOD_KEY = -5171608406775765016L;

    /**
     * Looks up a service from the application's RoboGuice injector, the same injector the
     * activities draw from.
     */
    private static <T> T service(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /**
     * Builds the row at the given position straight from the adapter with no recycled view, so it
     * needs no layout pass, and reads one TextView's text.
     */
    private static String text(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    @Test
    public void coachingMethodIsSavedAndZonesShowInBpmPaceAndSpeed() {
        UserProfileService profile = service(UserProfileService.class);
        for (int colorId = 1; colorId <= 4; colorId++) {
            // Zone bounds are 100 + 20 * colorId to 120 + 20 * colorId: colorId 1 gives 120-140
            // and colorId 4 gives 180-200. These are the Blue and Red bpm ranges asserted below.
            // The 3000 and 3600 pair is the same for every zone, so all pace and speed rows share
            // one range.
            profile.setZoneForColorId(colorId, new MiCoachZone(100 + 20 * colorId, 120 + 20 * colorId, 3000, 3600));
        }
        SettingsCoachingScreen screen = Robolectric.buildActivity(SettingsCoachingScreen.class).setup().get();
        ListView list = screen.getListView();
        // Row positions: 1 is the coaching method, 4 is the first pace zone, 9 and 12 are bpm
        // zones, and 15 is the first speed zone.
        assertEquals("Heart rate", text(list, 1, android.R.id.text2));
        assertEquals("Red: 5:33 - 4:38 min/km", text(list, 4, R.id.listitemtext));
        assertEquals("Red: 180 - 200 bpm", text(list, 9, R.id.listitemtext));
        assertEquals("Blue: 120 - 140 bpm", text(list, 12, R.id.listitemtext));
        assertEquals("Red: 10.8 - 13.0 km/h", text(list, 15, R.id.listitemtext));

        // Clicking the method row opens a chooser dialog. Item 1, the second choice, is stored as
        // 2 and shown as Pace.
        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Runs the work posted to the main looper, so the choice is saved and the row refreshed
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service(LocalSettingsService.class).getRawUserInfoInt(COACHING_METHOD_KEY, 0));
        // Reads the list's existing child rather than a fresh adapter view, to show that the shown
        // row itself was updated.
        assertEquals("Pace", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void missingZonesStartTheSyncWhoseResultClosesOrRebuildsTheScreen() {
        // No zones are stored in this test, so building the screen starts the sync activity for a
        // result.
        SettingsCoachingScreen first = Robolectric.buildActivity(SettingsCoachingScreen.class).setup().get();
        ShadowActivity.IntentForResult sync = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(LoadingScreen.class.getName(), sync.intent.getComponent().getClassName());
        int result = runSync(sync);
        // With no date of birth stored, the sync cancels, the screen finishes itself and no plan
        // workouts are saved.
        assertEquals(Activity.RESULT_CANCELED, result);
        shadowOf(first).receiveResult(sync.intent, result, null);
        assertTrue(first.isFinishing());
        assertTrue(service(PlanService.class).getPlanWorkouts().isEmpty());

        // Forty years and one extra day back, so the computed age is 40 whatever today's date is.
        // The synced Red zone is then 162-180 bpm.
        Calendar fortyYearsAgo = Calendar.getInstance();
        fortyYearsAgo.add(Calendar.YEAR, -40);
        fortyYearsAgo.add(Calendar.DAY_OF_MONTH, -1);
        service(UserProfileService.class).updateDateOfBirth(fortyYearsAgo.getTime());
        SettingsCoachingScreen second = Robolectric.buildActivity(SettingsCoachingScreen.class).setup().get();
        sync = shadowOf(second).getNextStartedActivityForResult();
        result = runSync(sync);
        assertEquals(Activity.RESULT_OK, result);
        shadowOf(second).receiveResult(sync.intent, result, null);
        assertFalse(second.isFinishing());
        // Once zones exist, the rebuilt list holds 19 rows.
        assertEquals(19, second.getListView().getAdapter().getCount());
        assertEquals("Red: 162 - 180 bpm", text(second.getListView(), 9, R.id.listitemtext));
        // The same sync brought the account's plan, led by its assessment, and custom workouts.
        List<BaseWorkout> plan = service(PlanService.class).getPlanWorkouts();
        assertEquals(4, plan.size());
        assertTrue(((BaseIntervalWorkout) plan.get(0)).getIsAssessment());
        List<BaseWorkout> custom = service(CustomWorkoutListService.class).getCustomWorkouts();
        assertEquals(4, ((BaseSfWorkout) custom.get(1)).getTrainingComponents().size());
    }

    /**
     * Runs a started sync in its own LoadingScreen. It idles the main looper so the posted work
     * finishes, then returns the result code for the caller to pass back with receiveResult.
     */
    private static int runSync(ShadowActivity.IntentForResult sync) {
        LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class, sync.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getResultCode();
    }

    @Test
    public void passcodeIsSavedOnlyThroughThePinScreenAndTrackingIsSaved() {
        LocalSettingsService settings = service(LocalSettingsService.class);
        SettingsPrivacyScreen privacy = Robolectric.buildActivity(SettingsPrivacyScreen.class).setup().get();
        // Switching the passcode on saves nothing yet. It only starts the PIN screen for a result,
        // with a title extra.
        switchOf(privacy, 1).performClick();
        assertFalse(settings.isPasscodeLocked());
        ShadowActivity.IntentForResult pin = shadowOf(privacy).getNextStartedActivityForResult();
        assertEquals("Create your passcode", pin.intent.getStringExtra("PIN_ACTIVITY_TITLE"));

        SignupEnterPinActivity pinScreen = Robolectric.buildActivity(SignupEnterPinActivity.class, pin.intent).setup().get();
        ((TextView) pinScreen.findViewById(R.id.pin_first)).setText("1234");
        ((TextView) pinScreen.findViewById(R.id.pin_second)).setText("1243");
        // Entries that differ keep the PIN screen open.
        pinScreen.findViewById(R.id.pin_ok).performClick();
        assertFalse(pinScreen.isFinishing());
        ((TextView) pinScreen.findViewById(R.id.pin_second)).setText("1234");
        pinScreen.findViewById(R.id.pin_ok).performClick();
        assertTrue(pinScreen.isFinishing());
        // Only this returned result makes the privacy screen save the lock.
        shadowOf(privacy).receiveResult(pin.intent, shadowOf(pinScreen).getResultCode(), null);
        assertTrue(settings.isPasscodeLocked());

        // Switching off saves at once, without going through the PIN screen.
        switchOf(privacy, 1).performClick();
        assertFalse(settings.isPasscodeLocked());
        switchOf(privacy, 1).performClick();
        pin = shadowOf(privacy).getNextStartedActivityForResult();
        // A cancelled PIN screen leaves the passcode off.
        shadowOf(privacy).receiveResult(pin.intent, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isPasscodeLocked());

        // Row 2 is tracking. It starts enabled here, so one click turns it off.
        switchOf(privacy, 2).performClick();
        assertFalse(settings.isTrackingEnabled());
    }

    /**
     * Idles the looper and forces a measure and layout pass at 480 by 800, because a ListView has
     * no child views until laid out. It returns the switch inside the visible row at that
     * position.
     */
    private static View switchOf(SettingsPrivacyScreen privacy, int position) {
        ListView list = privacy.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position).findViewById(R.id.list_item_switch);
    }
}
