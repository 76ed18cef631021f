/*
 * Builds a fixed list from string resources: a tips header, the tips body text, and a link row to
 * the online help, in that order. Nothing here reads settings, so the list is the same for every
 * user.
 */
package com.lorvidex.micoach.client.ui.Settings;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.listitems.SectionHeaderListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TextListItemClearBackground;

/**
 * Tips for the workouts and a link to the online help.
 */
public class SettingsHelpAndTipsScreen extends SettingsListScreen {

    @Override
    protected void addListItems() {
        listItems.add(new SectionHeaderListItem(R.string.kSettingsTipsStr, false));
        listItems.add(new TextListItemClearBackground(R.string.kSettingsTipsBodyStr, 10, 0, false, false));
        listItems.add(createLinkItem(R.string.kSettingsOnlineHelpStr, R.string.kHelpUrlStr));
    }
}
