/*
 * Checks the during-workout and personal info settings screens by driving their rows. Switch rows
 * toggle on a row click or a switch click. Chooser rows open an AlertDialog whose item is clicked.
 * Picker rows start a dialog activity for a result: pick builds that activity from the captured
 * intent, sets its widgets through a PickerAction, confirms it and hands its result back to the
 * screen. After each step, the saved value is read from the shared RoboGuice services and the row
 * text is read from the laid-out list.
 */
package com.lorvidex.micoach.client.ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.client.store.domain.user.UpdateReports;
import com.lorvidex.micoach.client.store.domain.user.UserProfile;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.persistency.user.GlobalSettingsService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import roboguice.RoboGuice;

/**
 * The during-workout settings and the personal info, set through their rows, pickers and choosers.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutAndPersonalInfoTest {

    /**
     * Gets a service from the application's RoboGuice injector, the same one the screens inject
     * from.
     */
    private static <T> T service(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /**
     * Idles the looper and lays the list out 2000 pixels tall so that rows up to position 10 have
     * child views. getChildAt(position) then equals the adapter position because the list starts
     * at row 0.
     */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private static String text(View row, int viewId) {
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** Clicks a picker row, sets the picker in the dialog it opens, confirms, and returns the row. */
    private static View pick(Activity screen, int position, int requestCode, PickerAction action) {
        ListView list = screen.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The request code identifies which picker the row opened, for example 3 for play every
        // and 1002 for height.
        assertEquals(requestCode, picker.requestCode);
        // Pickers started from settings carry fromSettings set to true.
        assertTrue(picker.intent.getBooleanExtra("fromSettings", false));
        Activity dialog = Robolectric.buildActivity(picker.intent.getComponent().getClassName().endsWith("Dialog")
                ? classOf(picker) : null, picker.intent).setup().get();
        action.set(dialog);
        // Confirming with the OK button must finish the dialog and set the result that is passed
        // back below.
        dialog.findViewById(R.id.enter_value_ok).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(screen).receiveResult(picker.intent, shadowOf(dialog).getResultCode(), null);
        // The row is read after the result is delivered, so its text shows the saved value.
        return list.getChildAt(position);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(ShadowActivity.IntentForResult picker) {
        try {
            return (Class<? extends Activity>) Class.forName(picker.intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the widgets of a picker dialog before it is confirmed.
     */
    private interface PickerAction {
        void set(Activity dialog);
    }

    /**
     * Sets the first NumberPicker. The value is the picker's raw value, not always the shown one:
     * 4 gives 10 minutes, while 180 gives 180 cm.
     */
    private static void setFirstPicker(Activity dialog, int value) {
        ((NumberPicker) dialog.findViewById(R.id.enter_value_first)).setValue(value);
    }

    @Test
    public void voiceUpdatesPaceOrSpeedAndPlayEveryAreSavedAndShown() {
        LocalSettingsService settings = service(LocalSettingsService.class);
        SettingsDuringWorkoutScreen screen = Robolectric.buildActivity(SettingsDuringWorkoutScreen.class).setup().get();
        ListView list = screen.getListView();

        View time = row(list, 2);
        // Clicking the whole row toggles the time report off.
        time.performClick();
        assertFalse(settings.getUpdateReports().isReportTime());
        CompoundButton distanceSwitch = row(list, 3).findViewById(R.id.list_item_switch);
        // Clicking the switch itself also saves. The following row click turns distance back on,
        // and the same switch then shows checked.
        distanceSwitch.performClick();
        assertFalse(settings.getUpdateReports().isReportDistance());
        row(list, 3).performClick();
        UpdateReports reports = settings.getUpdateReports();
        assertTrue(reports.isReportDistance());
        assertTrue(distanceSwitch.isChecked());
        // Passing the time row as the recycled view checks that a reused row is rebound to row 4's
        // text.
        assertEquals("Calories", text(list.getAdapter().getView(4, time, list), android.R.id.text1));

        // Row 10 opens a chooser. Item 1 saves speed display 2 for the RUN activity type and shows
        // Speed.
        shadowOf(list).performItemClick(10);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service(GlobalSettingsService.class).getGlobalSettings()
                .getActivityTypeByID(ActivityTypeId.RUN.ordinal()).getSpeedDisplay());
        assertEquals("Speed", text(row(list, 10), android.R.id.text2));

        View playEvery = pick(screen, 1, 3, new PickerAction() {
            @Override
            public void set(Activity dialog) {
                setFirstPicker(dialog, 4);
            }
        });
        assertEquals(10, settings.getAutoUpdateMode().getMinutes());
        assertEquals("10 minutes", text(playEvery, android.R.id.text2));
    }

    @Test
    public void heightWeightBirthdayAndGenderAreSavedAndShown() {
        SettingsPersonalInfoScreen screen = Robolectric.buildActivity(SettingsPersonalInfoScreen.class).setup().get();
        ListView list = screen.getListView();
        // With no height stored, the row shows Not set.
        assertEquals("Not set", text(row(list, 0), android.R.id.text2));

        // Height, weight and birthday pickers use request codes 1002, 1001 and 1003.
        assertEquals("180 cm", text(pick(screen, 0, 1002, new PickerAction() {
            @Override
            public void set(Activity dialog) {
                setFirstPicker(dialog, 180);
            }
        }), android.R.id.text2));
        assertEquals("72 kg", text(pick(screen, 1, 1001, new PickerAction() {
            @Override
            public void set(Activity dialog) {
                setFirstPicker(dialog, 72);
            }
        }), android.R.id.text2));
        assertEquals("Jan 5, 1980", text(pick(screen, 2, 1003, new PickerAction() {
            @Override
            public void set(Activity dialog) {
                ((DatePicker) dialog.findViewById(R.id.enter_value_date)).updateDate(1980, Calendar.JANUARY, 5);
            }
        }), android.R.id.text2));

        // The gender row uses a chooser dialog rather than a picker activity, and item 1 is
        // Female.
        shadowOf(list).performItemClick(3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Female", text(row(list, 3), android.R.id.text2));

        // Reading the stored profile shows the values were saved, not only displayed.
        UserProfile profile = service(UserProfileService.class).getUserProfile();
        assertEquals(180f, profile.getHeight(), 0f);
        assertEquals(72f, profile.getWeight(), 0f);
        assertEquals(Gender.FEMALE, profile.getGender());
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(profile.getDateOfBirth());
        assertEquals(1980, birthday.get(Calendar.YEAR));
    }
}
