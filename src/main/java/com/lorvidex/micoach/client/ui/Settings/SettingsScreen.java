/*
 * Builds the top-level settings menu from a fixed table of destination screens and opens the
 * chosen screen when a row is tapped. Entries that depend on BLE are left out when BLE is
 * unavailable. setupList fills two parallel lists, itemTitles for display and itemActivities for
 * navigation, so one list position indexes both. The options menu offers a full sync and an exit,
 * each started through an injected intent factory.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidex.micoach.Logging;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.IntentFactory;
import com.lorvidex.micoach.client.ui.LoadingScreenIntentFactory;
import com.lorvidex.micoach.client.ui.common.AdidasHeaderBar;
import com.lorvidex.micoach.client.ui.common.BaseListActivity;
import com.lorvidex.micoach.client.ui.common.Utilities;
import com.lorvidex.micoach.client.util.DisableHrmHelper;
import com.lorvidex.micoach.client.util.LegacyMiCoachAppUtils;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class SettingsScreen extends BaseListActivity {

	/**
	 * The order here is the display order, and each entry pairs a target activity class with the
	 * string resource for its title.
	 */
	private static final SettingScreenItemDTO[] AVAILABLE_MENUITEMS = new SettingScreenItemDTO[]{
			new SettingScreenItemDTO(SettingsCoachingScreen.class, R.string.kSettingsCoachingAndZonesStr),
			new SettingScreenItemDTO(SettingsDuringWorkoutScreen.class, R.string.kSettingsDuringWorkout),
			new SettingScreenItemDTO(SettingsLanguageVoiceScreen.class, R.string.kSettingsLanguageVoiceStr),
			new SettingScreenItemDTO(SettingsPersonalInfoScreen.class, R.string.kSettingsPersonalInfoStr),
			new SettingScreenItemDTO(SettingsPrivacyScreen.class, R.string.kSettingsPrivacy),
			new SettingScreenItemDTO(SettingsAccountScreen.class, R.string.kSettingsWebAccountLinkStr),
			new SettingScreenItemDTO(SettingsHelpAndTipsScreen.class, R.string.kSettingsHelpAndTips),
			new SettingScreenItemDTO(SettingsAboutMiCoachScreen.class, R.string.kSettingsAboutMiCoachStr),
	};
	
	/**
	 * Parallel to itemActivities: index i in each list belongs to the same visible row, and both
	 * lists hold only the entries that passed the BLE filter.
	 */
	private final List<String> itemTitles = new java.util.ArrayList<>();
	private final List<SettingScreenItemDTO> itemActivities = new java.util.ArrayList<>();

	@Inject
	private LoadingScreenIntentFactory syncIntentFactory;
	@Inject
	private IntentFactory intentFactory;
	@Inject
	private DisableHrmHelper hrmHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features that are
		// requested after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.old_settings_screen);

		AdidasHeaderBar.Init((RelativeLayout) findViewById(R.id.includeAdidasHeader), R.string.kSettingsIconNameStr);

		setupList();
		Utilities.preventExcessScrollHack(getListView());
	}

	private void setupList() {
		for (int i = 0; i < AVAILABLE_MENUITEMS.length; i++) {
			// An entry is kept when it does not need BLE or when BLE is available. For example, if
			// one entry that needs BLE is skipped, every later entry moves up one position in both
			// lists.
			if (!AVAILABLE_MENUITEMS[i].isDependsOnBle() || hrmHelper.isBleAvailable()) {
				itemTitles.add(getResources().getString(AVAILABLE_MENUITEMS[i].getTitleResourceId()));
				itemActivities.add(AVAILABLE_MENUITEMS[i]);
			}
		}

		// The titles are copied into an array for the adapter. setupList appends to the final
		// lists, so it runs only once, from onCreate.
		setListAdapter(new SettingsListAdapter(this, R.layout.old_one_line_list_item, itemTitles.toArray(new String[itemTitles
				.size()])));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LegacyMiCoachAppUtils.CreateSyncExitOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == LegacyMiCoachAppUtils.MENU_ID_SYNC) {
			startActivity(syncIntentFactory.createCompleteSyncIntent(getApplicationContext()));
		} else if (item.getItemId() == LegacyMiCoachAppUtils.MENU_ID_EXIT) {
			Intent intent = intentFactory.createExitIntent();
			startActivity(intent);
		}

		// Returns true for every item, including ids it does not handle.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The lowercased title of the tapped row is logged before the app moves to the chosen
		// screen.
		Logging.FlurryLogSingleParam("settings_choice", "choice", itemTitles.get(position).toLowerCase());
		// The row position selects the destination class and its extras from itemActivities,
		// relying on the parallel-list order.
		Intent i = new Intent(v.getContext(), itemActivities.get(position).getActivityClass());
		i.putExtras(itemActivities.get(position).getExtras());
		startActivity(i);
	}

	/**
	 * Holds the row's TextView in the view tag so that recycled rows skip the findViewById lookup.
	 */
	private static class ViewHolder {
		private TextView tw;
	}

	private class SettingsListAdapter extends ArrayAdapter<String> {
		private final String[] items;

		public SettingsListAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewHolder vh;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the recycled view's tag is reused.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.old_one_line_list_item, parent, false);
				vh = new ViewHolder();
				vh.tw = (TextView) row.findViewById(R.id.text1);
				row.setTag(vh);
			} else {
				vh = (ViewHolder) row.getTag();
			}
			vh.tw.setText(items[position]);
			return row;
		}
	}

}
