/*
 * Walks the settings menu as reached from HomeActivity. The first home menu item starts
 * SettingsScreen, and the test builds that screen from the captured intent. Each list row must
 * start the matching screen class in SCREENS, in order. Options items 1 and 2 must start
 * LoadingScreen and a task-clearing ExitActivity. Screens that only display rows are checked by
 * flattening every visible, non-empty TextView of their rows into one string.
 */
package com.lorvidex.micoach.client.ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidex.micoach.client.ui.ExitActivity;
import com.lorvidex.micoach.client.ui.LoadingScreen;
import com.lorvidex.micoach.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings menu as the user reaches it from home: its eight screens, its sync and exit items,
 * and the screens that only show rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Order matters: entry i must be the screen started by clicking row i, and the length must
     * equal the row count.
     */
    private static final Class<?>[] SCREENS = {SettingsCoachingScreen.class, SettingsDuringWorkoutScreen.class,
        SettingsLanguageVoiceScreen.class, SettingsPersonalInfoScreen.class, SettingsPrivacyScreen.class,
        SettingsAccountScreen.class, SettingsHelpAndTipsScreen.class, SettingsAboutMiCoachScreen.class};

    @Test
    public void homeOpensTheMenuWhichOpensEachScreenTheSyncAndTheExit() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RoboMenu homeMenu = new RoboMenu(home);
        home.onCreateOptionsMenu(homeMenu);
        // Item 0 of the home options menu is the one that starts SettingsScreen.
        home.onOptionsItemSelected(homeMenu.getItem(0));
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsScreen.class.getName(), settingsIntent.getComponent().getClassName());

        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, settingsIntent).setup().get();
        ListView list = settings.getListView();
        assertEquals(SCREENS.length, list.getCount());
        for (int i = 0; i < SCREENS.length; i++) {
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the activity started by its own click.
            assertEquals(SCREENS[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        RoboMenu menu = new RoboMenu(settings);
        settings.onCreateOptionsMenu(menu);
        // Menu item id 1 starts the sync screen and id 2 starts the exit activity.
        settings.onOptionsItemSelected(menu.findItem(1));
        assertEquals(LoadingScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.onOptionsItemSelected(menu.findItem(2));
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the exit activity replaces the whole task.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void languageAccountHelpAndAboutShowTheirRows() {
        assertEquals("[Language, English, Voice media storage, Phone]", rowTexts(SettingsLanguageVoiceScreen.class));
        assertEquals("[Your account online, https://micoach.example/account, Sync, "
                + "Bring your zones from your web account]", rowTexts(SettingsAccountScreen.class));
        // Only one end of these rows is pinned, so the rest of their content can change without
        // breaking the check.
        assertTrue(rowTexts(SettingsHelpAndTipsScreen.class).endsWith("Online help, https://micoach.example/help]"));
        assertTrue(rowTexts(SettingsAboutMiCoachScreen.class).startsWith("[miCoach 1.0, "));

        SettingsAccountScreen account = Robolectric.buildActivity(SettingsAccountScreen.class).setup().get();
        // On the account screen, row 1 starts the sync and row 0 starts an activity whose data is
        // the account link.
        shadowOf(account.getListView()).performItemClick(1);
        assertEquals(LoadingScreen.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        shadowOf(account.getListView()).performItemClick(0);
        assertEquals("https://micoach.example/account", shadowOf(account).getNextStartedActivity().getDataString());
    }

    /**
     * Builds each row fresh from the adapter and collects its texts depth-first, returning
     * List.toString, for example "[Language, English, ...]".
     */
    private static String rowTexts(Class<? extends SettingsListScreen> screen) {
        SettingsListScreen activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.getListView();
        List<CharSequence> texts = new ArrayList<CharSequence>();
        for (int i = 0; i < list.getCount(); i++) {
            collectTexts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts.toString();
    }

    private static void collectTexts(View view, List<CharSequence> texts) {
        // A hidden view is skipped with all its children. Empty TextViews are skipped, so blank
        // labels never show up as ", ,".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
