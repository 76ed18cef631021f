/*
 * Shows a coaching settings list: a chooser for the coaching method, then the user's four zones
 * listed as pace, heart rate and speed ranges. On create it loads the four zones from the user
 * profile service. If any zone is missing, it starts a complete sync activity and builds the list
 * only when that returns RESULT_OK, and it closes when a result comes back cancelled. init sets an
 * adapter over a fresh listItems, then addListItems fills that list, and taps are passed to the
 * item at the tapped position. Each zone line comes from formatZoneStrings, which fills its label
 * template with heart rate bounds or with speed or pace in metric or imperial units.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.CoachingMethod;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.client.store.domain.workout.cardio.MiCoachZone;
import com.lorvidex.micoach.client.ui.LoadingScreenIntentFactory;
import com.lorvidex.micoach.client.ui.common.AdidasListActivity;
import com.lorvidex.micoach.client.ui.common.UserContext;
import com.lorvidex.micoach.client.ui.common.Utilities;
import com.lorvidex.micoach.client.ui.common.listitems.ListItem;
import com.lorvidex.micoach.client.ui.common.listitems.ListItemListAdapter;
import com.lorvidex.micoach.client.ui.common.listitems.SectionHeaderListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TextListItemClearBackground;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineSettingChooserListItem;
import com.lorvidex.micoach.client.util.SettingsStringUtils;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;
import com.lorvidex.utils.UtilsMath;
import com.lorvidex.utils.UtilsString;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class SettingsCoachingScreen extends AdidasListActivity
{
	/**
	 * Matches the complete sync result in onActivityResult.
	 */
	private static final int REQUEST_CODE_SYNC = 0;
	
	@Inject
	private LocalSettingsService localSettingsService;
	
	@Inject
	private UserProfileService userProfileService;
	
	@Inject
	private LoadingScreenIntentFactory intentFactory;
	
	private List<ListItem> listItems;
	
	/**
	 * Index 0 to 3 holds red, yellow, green, blue, as set by initZones; formatZoneStrings reads by
	 * that index, and addListItems pairs each index with the same color. It is rebuilt after a
	 * successful sync.
	 */
	private MiCoachZoneBundle[] zones;
	
	/**
	 * The chooser offers the int values of HR and PACE, in that order.
	 */
	private int[] coachingOptionsListKeys =
	{
		CoachingMethod.HR.getValue(),
		CoachingMethod.PACE.getValue()
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_settings_coaching_screen);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Zones must be loaded before hasAllZones runs; the list is built only when all are
		// present, because formatZoneStrings reads the bounds of every zone.
		initZones();
		
		if(hasAllZones())
		{
			init();
		}
		else
		{
			startSync();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		int id = item.getItemId();
		boolean handled = false; 
		switch(id)
		{
			case android.R.id.home:
			{
				finish();
				handled = true;
				break;
			}
			default:
			{
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return handled;
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
         
        // A successful sync may have fetched the zones, so they are read again before the list is
        // built.
        if (requestCode == REQUEST_CODE_SYNC && resultCode == RESULT_OK)
        {
        	initZones();
        	
        	init();
        }
		else if(resultCode == RESULT_CANCELED)
		{
			// A cancelled result closes the screen, whatever its request code.
			finish();
		}
	}
	
	/**
	 * Asks for color ids 4 down to 1, so array order runs red to blue. Each zone is paired with a
	 * label template whose %1, %2 and %3 placeholders formatZoneStrings fills.
	 */
	private void initZones()
	{
		// Color ids: 4 = red, 3 = yellow, 2 = green, 1 = blue
		zones = new MiCoachZoneBundle[]
		{	
			new MiCoachZoneBundle
			(
				userProfileService.getZoneForColorId(4), 
				R.string.kSettingsMiCoachZonesRedStr
			),
			new MiCoachZoneBundle
			(
				userProfileService.getZoneForColorId(3),
				R.string.kSettingsMiCoachZonesYellowStr
			),
			new MiCoachZoneBundle
			(
				userProfileService.getZoneForColorId(2),
				R.string.kSettingsMiCoachZonesGreenStr
			),
			new MiCoachZoneBundle
			(
				userProfileService.getZoneForColorId(1),
				R.string.kSettingsMiCoachZonesBlueStr
			)
		};
	}
	
	/**
	 * Stops at the first null zone; it returns true only when all four are present.
	 */
	private boolean hasAllZones()
	{
		boolean ret = true;
		for(MiCoachZoneBundle zoneBundle : zones)
		{
			if(zoneBundle.zone() == null)
			{
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	private void init()
	{
		// A new list on each call, so building again after a sync does not add the rows twice;
		// onListItemClick reads positions from this list.
		listItems = new ArrayList<ListItem>();
		
		ListItemListAdapter listItemAdapter = new ListItemListAdapter(listItems);
		
		setListAdapter(listItemAdapter);
		Utilities.preventExcessScrollHack(getListView());
		
		addListItems();
		
		this.getListView().setFocusableInTouchMode(true);
		this.getListView().setFocusable(true);
	}
	
	private void startSync()
	{
		Intent intent = intentFactory.createCompleteSyncIntent(this.getApplicationContext());
		startActivityForResult(intent, REQUEST_CODE_SYNC);
	}
	
	/**
	 * Builds the text for one zone. For HR it uses the integer bpm bounds and the bpm
	 * abbreviation; otherwise it converts the speed bounds to km/h or mph by the distance
	 * preference, then either to pace text through paceToString or to a speed rounded to one
	 * decimal. The units string is always computed, even though HR output does not use it.
	 */
	private String formatZoneStrings(CoachingMethod coachingMethod, boolean speedAsPace, int zoneIndex)
	{
		String retval = "";
		
		String bpmStr = getString(R.string.kBeatsPerMinuteAbbrevStr);
		String unitsStr;
		
		// Read on every call, so each line follows the current distance preference.
		boolean useMetricDistUnits = (localSettingsService.getDistanceUnitPreference() == UnitsOfMeasurement.METRIC);
		
		if(speedAsPace)
		{
			if(useMetricDistUnits)
			{
				unitsStr = getString(R.string.kMinPerKilometerAbbrevStr);
			}
			else
			{
				unitsStr = getString(R.string.kMinPerMileAbbrevStr);
			}
		}
		else
		{
			if(useMetricDistUnits)
			{
				unitsStr = getString(R.string.kKilometersPerHourAbbrevStr);
			}
			else
			{
				unitsStr = getString(R.string.kMilesPerHourAbbrevStr);
			}
		}
		
		MiCoachZoneBundle zone = zones[zoneIndex];
		MiCoachZone mcz = zone.zone();
		
		// All four bounds are read, but only the bpm pair appears for HR and only the speed pair
		// for other methods.
		int low = mcz.getLowerBpmBoundary();
		int high = mcz.getUpperBpmBoundary();
		
		int slow = mcz.getSlowSpeedBoundary();
		int fast = mcz.getFastSpeedBoundary();
		
		float lowspeed;
		float highspeed;
		
		// lowspeed comes from the slow boundary and highspeed from the fast one; they fill %1 and
		// %2 in that order.
		if(speedAsPace)
		{
			if(useMetricDistUnits)
			{
				lowspeed = UtilsMath.speedToPace(UtilsMath.thousandthMetersPerSecToKph(slow));
			}
			else
			{
				lowspeed = UtilsMath.speedToPace(UtilsMath.thousandthMetersPerSecToMph(slow));
			}
			
			if(useMetricDistUnits)
			{
				highspeed = UtilsMath.speedToPace(UtilsMath.thousandthMetersPerSecToKph(fast));
			}
			else
			{
				highspeed = UtilsMath.speedToPace(UtilsMath.thousandthMetersPerSecToMph(fast));
			}
		}
		else
		{
			if(useMetricDistUnits)
			{
				lowspeed = UtilsMath.round(UtilsMath.thousandthMetersPerSecToKph(slow), 1);
			}
			else
			{
				lowspeed = UtilsMath.round(UtilsMath.thousandthMetersPerSecToMph(slow),1 );
			}
			
			if(useMetricDistUnits)
			{
				highspeed = UtilsMath.round(UtilsMath.thousandthMetersPerSecToKph(fast),1 );
			}
			else
			{
				highspeed = UtilsMath.round(UtilsMath.thousandthMetersPerSecToMph(fast),1 );
			}
		}
	
		// Placeholders are replaced innermost first: %1 is the lower value, %2 the upper, %3 the
		// units. For example, an HR zone with bounds 120 and 140 fills %1 with "120", %2 with
		// "140" and %3 with the bpm abbreviation.
		retval += 
			 UtilsString.paramText(
				UtilsString.paramText(
					UtilsString.paramText(
							getString(zone.stringID()),
							"%1",
							coachingMethod == CoachingMethod.HR ? String.valueOf(low) : (speedAsPace ? UtilsString.paceToString(lowspeed) : String.valueOf(lowspeed))
					),
					"%2",
					coachingMethod == CoachingMethod.HR ? String.valueOf(high) : (speedAsPace ? UtilsString.paceToString(highspeed) : String.valueOf(highspeed))
				),
				"%3",
				coachingMethod == CoachingMethod.HR ? bpmStr : unitsStr
			 );
		
		return retval;
	}
	
	/**
	 * The order of the adds sets the positions used by onListItemClick: method header, method
	 * chooser, zones header, then the pace label and four rows, the HR label and four rows, the
	 * assessment text, and the speed label and four rows. The HR rows pass speedAsPace as true,
	 * but formatZoneStrings shows only bpm for HR, so it has no effect there.
	 */
	private void addListItems()
	{
		listItems.add(new SectionHeaderListItem(this, R.string.kCoachingMethodStr, R.string.kCoachingMethodStr, R.string.kCoachingMethodInfoStr, true));
		// The chooser is bound to the KEY_COACHING_METHOD setting and offers
		// coachingOptionsListKeys.
		listItems.add(
			new TwoLineSettingChooserListItem(
				UserContext.create(this,userProfileService,localSettingsService,null),  
                R.string.kCoachingMethodStr, 
                SettingsStringUtils.KEY_COACHING_METHOD, 
                coachingOptionsListKeys,
                false,
                true
            )
		);
		
		listItems.add(new SectionHeaderListItem(R.string.kSettingsMiCoachZonesStr,false));
		listItems.add(new TextListItemClearBackground(R.string.kSettingsMiCoachZonesPaceLabelStr, 0, R.style.DroidSansMediumBlackBold, false, true));
		// Zone index 0 to 3 goes with the red, yellow, green and blue colors, in line with the
		// zones array order.
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, true, 0),0,0, false,R.color.settings_coaching_red,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, true, 1),0,0, false,R.color.settings_coaching_yellow,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, true, 2),0,0, false,R.color.settings_coaching_green,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, true, 3),0,0, false,R.color.settings_coaching_blue,false));
		listItems.add(new TextListItemClearBackground(R.string.kSettingsMiCoachZonesHRLabelStr, 18, R.style.DroidSansMediumBlackBold, false, true));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.HR, true, 0),0,0, false,R.color.settings_coaching_red,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.HR, true, 1),0,0, false,R.color.settings_coaching_yellow,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.HR, true, 2),0,0, false,R.color.settings_coaching_green,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.HR, true, 3),0,0, false,R.color.settings_coaching_blue,false));
		listItems.add(new TextListItemClearBackground(R.string.kSettingsMiCoachZonesDoAssessmentStr, 10, 0, false, false));
		listItems.add(new TextListItemClearBackground(R.string.kSettingsMiCoachZonesSpeedLabelStr, 18, R.style.DroidSansMediumBlackBold, false, true));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, false, 0),0,0,false, R.color.settings_coaching_red,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, false, 1),0,0,false, R.color.settings_coaching_yellow,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, false, 2),0,0,false, R.color.settings_coaching_green,false));
		listItems.add(new TextListItemClearBackground(formatZoneStrings(CoachingMethod.PACE, false, 3),0,0,false, R.color.settings_coaching_blue,false));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// The position indexes listItems in the order addListItems added them.
		ListItem li = listItems.get(position);
		li.OnClick(v);
	}
	
	/**
	 * Pairs a zone with the string resource of its label template. The zone is null when the
	 * profile service returned none for that color id, which hasAllZones checks.
	 */
	private static class MiCoachZoneBundle
	{
		private MiCoachZone mcz;
		private int zoneStringID;
		
		private MiCoachZoneBundle(MiCoachZone zone, int stringID)
		{
			this.mcz = zone;
			this.zoneStringID = stringID;
		}
		
		public MiCoachZone zone()
		{
			return this.mcz;
		}
		
		public int stringID()
		{
			return this.zoneStringID;
		}
	}
}
