/*
 * Covers moving the voice media between storage locations. Choosing the SD card on
 * SettingsLanguageVoiceScreen saves the choice and starts AdidasProgressDialog for a result. The
 * dialog runs the move off the main thread, so the test polls the main looper until it finishes,
 * then hands its result back to the screen. That result decides whether the screen keeps the new
 * location or restores the old one. MediaMigrationService is also called directly to check its
 * percent reports and that a false return from the callback stops it.
 */
package com.lorvidex.micoach.client.ui.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.MediaStorageLocation;
import com.lorvidex.micoach.client.ui.Settings.SettingsLanguageVoiceScreen;
import com.lorvidex.micoach.persistency.data.UpdateProgressInterface;
import com.lorvidex.micoach.persistency.narration.MediaMigrationService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Choosing where the voice media are kept: the progress dialog moves them and returns its result,
 * which the screen keeps or undoes; the move reports its progress and can be stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AdidasProgressDialogTest {

    /**
     * Both fields share the application, so the settings read here are the ones the screen and
     * dialog write.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private final LocalSettingsService settings = RoboGuice.getInjector(application).getInstance(LocalSettingsService.class);

    /** Chooses the SD card on the language and voice screen and runs the dialog it starts. */
    private int chooseSdCard(SettingsLanguageVoiceScreen screen) throws InterruptedException {
        ListView list = screen.getListView();
        // Row 1 is the media storage chooser, and item 1 in its dialog is the SD card.
        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The location is saved when chosen, before the move runs, so a failed move must undo it.
        assertEquals(MediaStorageLocation.SD_CARD, settings.getMediaStorageLocation());
        ShadowActivity.IntentForResult move = shadowOf(screen).getNextStartedActivityForResult();
        AdidasProgressDialog dialog = Robolectric.buildActivity(AdidasProgressDialog.class, move.intent).setup().get();
        // Polls up to 500 times 10 ms, about five seconds, because the move finishes on another
        // thread and posts back to the main looper.
        for (int i = 0; i < 500 && !dialog.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dialog.isFinishing());
        int result = shadowOf(dialog).getResultCode();
        shadowOf(screen).receiveResult(move.intent, result, null);
        // Lets the screen finish handling the result before callers check settings and rows.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void mediaMoveToTheSdCardWithProgressAndTheResultIsKept() throws Exception {
        File internal = new File(application.getFilesDir(), "narration");
        internal.mkdirs();
        for (String name : new String[] {"km1.mp3", "km2.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(internal, name))) {
                out.write(name.getBytes("UTF-8"));
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsLanguageVoiceScreen screen = Robolectric.buildActivity(SettingsLanguageVoiceScreen.class).setup().get();

        assertEquals(Activity.RESULT_OK, chooseSdCard(screen));
        File sdCard = new File(application.getExternalFilesDir(null), "narration");
        // After the move the internal folder is empty and both files are on the SD card.
        assertArrayEquals(new String[0], internal.list());
        assertEquals(2, sdCard.list().length);
        assertEquals(MediaStorageLocation.SD_CARD, settings.getMediaStorageLocation());
        assertEquals("SD card", ((TextView) screen.getListView().getAdapter().getView(1, null, screen.getListView())
                .findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void withoutATaskOrAStoredLocationTheDialogCloses() throws InterruptedException {
        // Without a s_runtask extra the dialog finishes right away.
        Intent intent = new Intent(application, AdidasProgressDialog.class)
                .putExtra(AdidasProgressDialog.s_oneLineMessageId, R.string.kMediaMovingStr)
                .putExtra(AdidasProgressDialog.s_mainMessageId, R.string.kSettingsMediaStorageStr);
        assertTrue(Robolectric.buildActivity(AdidasProgressDialog.class, intent).setup().get().isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // COPY_MEDIA with no stored location ends with kGeneralFailure, polled for up to about two
        // seconds.
        intent.putExtra(AdidasProgressDialog.s_runtask, AdidasProgressDialog.COPY_MEDIA);
        AdidasProgressDialog dialog = Robolectric.buildActivity(AdidasProgressDialog.class, intent).setup().get();
        for (int i = 0; i < 200 && !dialog.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AdidasProgressDialog.kGeneralFailure, shadowOf(dialog).getResultCode());
    }

    @Test
    public void theMoveReportsItsProgressAndStopsWhenCancelled() throws IOException {
        File internal = new File(application.getFilesDir(), "narration");
        internal.mkdirs();
        // Four files, so each moved file reports 25 more percent.
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3", "d.mp3"}) {
            new File(internal, name).createNewFile();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<Integer> reported = new ArrayList<Integer>();
        boolean moved = new MediaMigrationService(application).moveMediaTo(MediaStorageLocation.SD_CARD,
                new UpdateProgressInterface() {
                    @Override
                    public boolean progressReport(int percent) {
                        reported.add(percent);
                        // Returning false stops the move: reports are 25 and 50, two files stay
                        // behind, and moveMediaTo returns false.
                        return percent < 50;
                    }
                });
        assertFalse(moved);
        assertEquals(Arrays.asList(25, 50), reported);
        assertEquals(2, internal.list().length);
    }

    @Test
    public void withoutSdCardTheDialogFailsAndTheOldStorageIsKept() throws IOException, InterruptedException {
        // With storage removed, the dialog returns kNoSDCard. The screen then restores UNSPECIFIED
        // and shows the no-SD-card message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SettingsLanguageVoiceScreen screen = Robolectric.buildActivity(SettingsLanguageVoiceScreen.class).setup().get();

        assertEquals(AdidasProgressDialog.kNoSDCard, chooseSdCard(screen));
        assertEquals(MediaStorageLocation.UNSPECIFIED, settings.getMediaStorageLocation());
        assertEquals("There is no SD card.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
