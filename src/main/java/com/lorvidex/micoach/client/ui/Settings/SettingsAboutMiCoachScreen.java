/*
 * Fills the about list in order: the version line, the about text and the terms link, all built
 * from string resources.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.pm.PackageManager;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.listitems.TextListItemClearBackground;

/**
 * The app's version, what it is, and its terms of use.
 */
public class SettingsAboutMiCoachScreen extends SettingsListScreen {

    @Override
    protected void addListItems() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup still leaves the version line in the list, with an empty version
            // filled into its format.
            version = "";
        }
        listItems.add(new TextListItemClearBackground(getString(R.string.kSettingsVersionStr, version), 10,
                R.style.DroidSansMediumBlackBold, false, false));
        listItems.add(new TextListItemClearBackground(R.string.kSettingsAboutTextStr, 10, 0, false, false));
        listItems.add(createLinkItem(R.string.kSettingsTermsStr, R.string.kTermsUrlStr));
    }
}
