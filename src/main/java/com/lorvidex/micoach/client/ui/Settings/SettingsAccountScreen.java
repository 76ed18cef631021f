/*
 * Adds two rows: a link to the account site, and a sync row whose click opens the loading screen.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.view.View;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.LoadingScreenIntentFactory;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineListItem;

/**
 * The user's web account: a link to its site and the complete sync with it.
 */
public class SettingsAccountScreen extends SettingsListScreen {

    @Inject
    private LoadingScreenIntentFactory syncIntentFactory;

    @Override
    protected void addListItems() {
        listItems.add(createLinkItem(R.string.kSettingsWebAccountSiteStr, R.string.kWebAccountUrlStr));
        listItems.add(new TwoLineListItem(R.string.kMenuSyncStr, R.string.kSettingsSyncInfoStr, true, true) {
            @Override
            public void OnClick(View v) {
                // The intent takes this screen as its context; it is started without a request
                // code, so the sync's result code is not read here.
                startActivity(syncIntentFactory.createCompleteSyncIntent(SettingsAccountScreen.this));
            }
        });
    }
}
