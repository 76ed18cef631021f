/*
 * Shows the privacy settings as a list holding a passcode-lock switch, a tracking switch and a
 * legal notice, all backed by LocalSettingsService. addListItems builds each item from the stored
 * settings and attaches its change listener, and both onCreate and onActivityResult call it.
 * Switching the passcode on while no lock is stored starts SignupEnterPinActivity for a result.
 * onActivityResult then stores the lock from that result and rebuilds the whole list so the
 * switches match the stored values.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.AdidasListActivity;
import com.lorvidex.micoach.client.ui.common.Utilities;
import com.lorvidex.micoach.client.ui.common.listitems.ListItem;
import com.lorvidex.micoach.client.ui.common.listitems.ListItemListAdapter;
import com.lorvidex.micoach.client.ui.common.listitems.SectionHeaderListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TextListItemClearBackground;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineSettingsCheckableListItem;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.reporting.ReportUtil;
import com.lorvidex.micoach.ui.signup.SignupEnterPinActivity;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class SettingsPrivacyScreen extends AdidasListActivity {

	@Inject
	private LocalSettingsService localSettingsService;

	/**
	 * Items in display order. onListItemClick looks items up by list position, so this must be the
	 * same list the current adapter wraps, which is why onActivityResult replaces both together.
	 */
	private List<ListItem> m_ListItems;
	private TwoLineSettingsCheckableListItem chkPasscodeRemember;
	private TwoLineSettingsCheckableListItem chkTrackingEnabled;

	/**
	 * Tags the PIN-creation request so onActivityResult changes the lock only for results of that
	 * activity.
	 */
	protected static final int CREATE_PASSCODE_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_settings_privacy_screen);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		m_ListItems = new ArrayList<ListItem>();

		setListAdapter(new ListItemListAdapter(m_ListItems));
		Utilities.preventExcessScrollHack(getListView());

		addListItems();

		getListView().setFocusableInTouchMode(true);
		getListView().setFocusable(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private void addListItems() {

		m_ListItems.add(new SectionHeaderListItem(this, R.string.kSettingsPasscodeStr, R.string.kSettingsPasscodeStr,
				R.string.kInfoPasscodeBody, true));

		// Each switch takes its starting state from the stored setting when it is built, and it
		// does not follow later changes to the setting until the list is rebuilt.
		boolean passcodeLocked = localSettingsService.isPasscodeLocked();
		chkPasscodeRemember = new TwoLineSettingsCheckableListItem(R.string.kSettingsPasscodeRememberPickerStr, -1,
				1, 2, R.string.kSettingsOnStr, R.string.kSettingsOffStr, true, true, passcodeLocked);
		chkPasscodeRemember.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching on with no lock stored saves nothing yet; the lock is written only
				// once the PIN activity reports back.
				if (isChecked && !localSettingsService.isPasscodeLocked()) {
					// adidas passcode activity
					Intent passIntent = new Intent(getApplicationContext(), SignupEnterPinActivity.class);

					passIntent.putExtra("PIN_ACTIVITY_TITLE", getResources().getString(
							R.string.kPasscodeCreateTitleStr));
					startActivityForResult(passIntent, CREATE_PASSCODE_REQUEST_CODE);
				} else {
					// Switching off clears the lock at once. Switching on while a lock is already
					// stored just stores true again.
					localSettingsService.setPasscodeLock(isChecked);
				}
			}
		});
		m_ListItems.add(chkPasscodeRemember);

		boolean tracking = localSettingsService.isTrackingEnabled();
		chkTrackingEnabled = new TwoLineSettingsCheckableListItem(R.string.allow_tracking, -1, 1, 2,
				R.string.kSettingsOnStr, R.string.kSettingsOffStr, true, true, tracking);
		chkTrackingEnabled.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tracking choice is both persisted and applied to reporting on every toggle,
				// so the two stay in step.
				localSettingsService.setTrackingEnabled(isChecked);
				ReportUtil.setReporting(isChecked);
			}
		});
		m_ListItems.add(chkTrackingEnabled);

		m_ListItems.add(new TextListItemClearBackground(R.string.kLegalNoticeContentStr, 10, 0, false, false));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		ListItem li = m_ListItems.get(position);
		li.OnClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// if the user hit cancel after entering their password (so setting
		// isn't used we have to still re-sync the list)
		if (requestCode == CREATE_PASSCODE_REQUEST_CODE && resultCode == RESULT_CANCELED) {
			// Cancelling PIN entry leaves the lock off even though the switch was flipped on, and
			// RESULT_OK stores it as on. Any other result code keeps the stored value.
			localSettingsService.setPasscodeLock(false);
		} else if (requestCode == CREATE_PASSCODE_REQUEST_CODE && resultCode == RESULT_OK) {
			localSettingsService.setPasscodeLock(true);
		}
		// the list views are not bound to the model, so just reload the list
		this.m_ListItems = new ArrayList<ListItem>();
		// Every result, including ones for other request codes, rebuilds the list from scratch, so
		// a switch that was flipped on and then cancelled falls back to the stored state.
		addListItems();
		// A new adapter is needed because the old one still wraps the discarded list.
		setListAdapter(new ListItemListAdapter(this.m_ListItems));
	}
}
