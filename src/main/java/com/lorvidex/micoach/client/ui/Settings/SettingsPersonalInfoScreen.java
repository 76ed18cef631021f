/*
 * Fills the personal-info settings with three picker rows (height, weight, birthday) and a gender
 * chooser, all sharing one UserContext built from the injected profile and settings services. The
 * picker rows are kept in fields. When a picker activity returns, onActivityResult tells the
 * matching row to reread and show its stored value. The gender row is not kept, because nothing
 * here refreshes it.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.Intent;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.client.ui.common.UserContext;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLinePickerDialogListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineSettingChooserListItem;
import com.lorvidex.micoach.client.util.SettingsStringUtils;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;

/**
 * The user's height, weight and birthday, each set through its picker, and gender, set through a
 * chooser.
 */
public class SettingsPersonalInfoScreen extends SettingsListScreen {

    /** Request codes the picker rows start their pickers with. */
    private static final int REQUEST_CODE_WEIGHT = 1001;
    private static final int REQUEST_CODE_HEIGHT = 1002;
    private static final int REQUEST_CODE_DATE_OF_BIRTH = 1003;

    /**
     * RoboGuice injects this during super.onCreate, which runs before the base class calls
     * addListItems, so both services are set when the rows are built.
     */
    @Inject
    private LocalSettingsService localSettingsService;

    @Inject
    private UserProfileService userProfileService;

    private TwoLinePickerDialogListItem heightItem;
    private TwoLinePickerDialogListItem weightItem;
    private TwoLinePickerDialogListItem birthdayItem;

    @Override
    protected void addListItems() {
        UserContext uc = UserContext.create(this, userProfileService, localSettingsService, null);
        heightItem = new TwoLinePickerDialogListItem(uc, TwoLinePickerDialogListItem.VALUE_PICKER_HEIGHT,
                R.string.kSettingsHeightStr, R.drawable.arrow, true, true);
        weightItem = new TwoLinePickerDialogListItem(uc, TwoLinePickerDialogListItem.VALUE_PICKER_WEIGHT,
                R.string.kSettingsWeightStr, R.drawable.arrow, true, true);
        birthdayItem = new TwoLinePickerDialogListItem(uc, TwoLinePickerDialogListItem.VALUE_PICKER_BIRTHDAY,
                R.string.kSettingsBirthdayStr, R.drawable.arrow, true, true);
        listItems.add(heightItem);
        listItems.add(weightItem);
        listItems.add(birthdayItem);
        // The chooser gets the setting key and the int values of Gender.MALE and Gender.FEMALE, so
        // only those two values can be picked.
        listItems.add(new TwoLineSettingChooserListItem(uc, R.string.kSettingsGenderStr, SettingsStringUtils.KEY_GENDER,
                new int[] {Gender.MALE.getValue(), Gender.FEMALE.getValue()}, true, true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rows are refreshed on any result code, so a cancelled picker just redraws the unchanged
        // value; an unknown request code leaves every row as it is.
        if (requestCode == REQUEST_CODE_HEIGHT) {
            heightItem.updateValue();
        } else if (requestCode == REQUEST_CODE_WEIGHT) {
            weightItem.updateValue();
        } else if (requestCode == REQUEST_CODE_DATE_OF_BIRTH) {
            birthdayItem.updateValue();
        }
    }
}
