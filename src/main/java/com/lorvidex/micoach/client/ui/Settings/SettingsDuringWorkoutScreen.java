/*
 * Builds the during-workout settings list in three sections and hands it to its own adapter. Voice
 * updates get a play-every picker row and one check row per label, all backed by the local
 * settings. The display section shows the run's speed style read from the global settings. The
 * volumes row binds two sliders to local keys. The picker row is kept in a field so
 * onActivityResult can refresh its shown value once its picker closes.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityType;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.client.ui.common.UserContext;
import com.lorvidex.micoach.client.ui.common.listitems.ListItem;
import com.lorvidex.micoach.client.ui.common.listitems.OneLineWithCheckGraphicListItem;
import com.lorvidex.micoach.client.ui.common.listitems.SectionHeaderListItem;
import com.lorvidex.micoach.client.ui.common.listitems.SpeedStyleChooserListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLinePickerDialogListItem;
import com.lorvidex.micoach.persistency.user.GlobalSettingsService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;

/**
 * Settings of what happens during a workout: how often the voice updates play and what they
 * report, whether a run shows pace or speed, and the volumes of the coach and the music.
 */
public class SettingsDuringWorkoutScreen extends SettingsListScreen {

    /** Request code the "play every" row starts its picker with. */
    private static final int REQUEST_CODE_PLAY_EVERY = 3;

    /** The values the voice updates can report; each label selects its setting. */
    private static final int[] VOICE_UPDATE_LABELS = {R.string.kSettingsTimeStr, R.string.kSettingsUpdatesDistanceStr,
        R.string.kCaloriesStr, R.string.kSettingsUpdatesCurrentPaceStr, R.string.kSettingsUpdatesTargetPaceStr,
        R.string.kSettingsUpdatesRepeatCoachingStr, R.string.settings_heart_rate};

    @Inject
    private LocalSettingsService localSettingsService;

    @Inject
    private UserProfileService userProfileService;

    @Inject
    private GlobalSettingsService globalSettingsService;

    private TwoLinePickerDialogListItem playEveryItem;

    @Override
    protected void addListItems() {
        listItems.add(new SectionHeaderListItem(R.string.kSettingsVoiceUpdatesStr, false));
        playEveryItem = new TwoLinePickerDialogListItem(
                UserContext.create(this, userProfileService, localSettingsService, null),
                TwoLinePickerDialogListItem.VALUE_PICKER_PLAYEVERY, R.string.kSettingsPlayEveryStr, R.drawable.arrow,
                true, true);
        listItems.add(playEveryItem);
        // One check row per label, in the array's order, seven rows in all; adding a label adds a
        // row with no other change here.
        for (int label : VOICE_UPDATE_LABELS) {
            listItems.add(new OneLineWithCheckGraphicListItem(label, true, true, this, false, localSettingsService));
        }

        listItems.add(new SectionHeaderListItem(R.string.kSettingsDisplayStr, false));
        // RUN's ordinal, 0, is the id the run's entry is looked up by in the global settings.
        int runId = ActivityTypeId.RUN.ordinal();
        ActivityType run = globalSettingsService.getGlobalSettings().getActivityTypeByID(runId);
        String pace = getString(R.string.kPaceStr);
        String speed = getString(R.string.kSpeedStr);
        // Only an exact SPEED_DISPLAY_PACE, 1, shows the pace label; 2 or any other value shows
        // speed. The row also gets both labels and the run's id.
        listItems.add(new SpeedStyleChooserListItem(globalSettingsService, this, runId,
                getString(R.string.kSettingsPaceOrSpeedStr),
                run.getSpeedDisplay() == ActivityType.SPEED_DISPLAY_PACE ? pace : speed, pace, speed, true, true));

        listItems.add(new SectionHeaderListItem(R.string.kSettingsVolumesStr, false));
        listItems.add(new VolumesListItem(localSettingsService));
    }

    @Override
    protected ListAdapter createAdapter() {
        return new SettingsDuringWorkoutAdapter(this, listItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: updateValue is called whether the picker returned OK or
        // was cancelled.
        if (requestCode == REQUEST_CODE_PLAY_EVERY) {
            playEveryItem.updateValue();
        }
    }

    /**
     * Row with the volumes of the coach's voice and of the music during a workout, each on a
     * slider from 0 to 100 and stored as it is moved.
     */
    static class VolumesListItem extends ListItem {

        /**
         * Raw user-info keys the two volumes are stored under; both read back as FULL_VOLUME until
         * first set.
         */
        private static final long KEY_COACH_VOLUME = 1501L;
        private static final long KEY_MUSIC_VOLUME = 1502L;
        private static final int FULL_VOLUME = 100;

        private final LocalSettingsService localSettingsService;

        VolumesListItem(LocalSettingsService localSettingsService) {
            super(false);
            this.localSettingsService = localSettingsService;
            m_ViewResourceID = R.layout.old_volumes_list_item;
        }

        @Override
        public View getView(ViewGroup parent) {
            // Both sliders are bound again on every getView call, so each returned view shows the
            // values stored at that moment.
            View v = super.getView(parent);
            bindVolume((SeekBar) v.findViewById(R.id.volume_coach), KEY_COACH_VOLUME);
            bindVolume((SeekBar) v.findViewById(R.id.volume_music), KEY_MUSIC_VOLUME);
            return v;
        }

        private void bindVolume(SeekBar volume, final long key) {
            // Clearing the listener first keeps setProgress below from calling the previous
            // listener, which would write the loaded value straight back.
            volume.setOnSeekBarChangeListener(null);
            // The max is set before the progress because setProgress clamps to the current max;
            // 100 is also SeekBar's default max.
            volume.setMax(FULL_VOLUME);
            // No stored value means full volume: until a volume is first set, its slider shows
            // 100.
            volume.setProgress(localSettingsService.getRawUserInfoInt(key, FULL_VOLUME));
            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every change is stored at once, including ones not made by the user, since
                    // fromUser is ignored; dragging the coach slider to 40 writes 40 under
                    // KEY_COACH_VOLUME.
                    localSettingsService.setRawUserInfoInt(key, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }
}
