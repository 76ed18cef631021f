/*
 * Shows a settings row whose second line holds the user's current height, weight, date of birth or
 * auto-update setting, selected by m_type, and opens the matching picker activity when tapped. The
 * constructor and updateValue both read the unit preferences first and then format the stored
 * value, so the text matches the units in effect at that moment. OnClick remembers the tapped view
 * in parentView and starts the picker with startActivityForResult. updateValue later re-reads
 * storage and rewrites the second line of that remembered view.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.AutoUpdateMode;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.client.ui.common.EnterDateOfBirthDialog;
import com.lorvidex.micoach.client.ui.common.EnterHeightDialog;
import com.lorvidex.micoach.client.ui.common.EnterWeightDialog;
import com.lorvidex.micoach.client.ui.common.PlayEveryDialog;
import com.lorvidex.micoach.client.ui.common.UserContext;
import com.lorvidex.micoach.client.util.DateUtils;

import java.util.Date;

/**
 * Two line list item with a right-hand "picker" type graphic, that when clicked on, will launch a picker modal dialog to allow the user to modify some value.
 * The type of picker (as well as the displayed values) will be dependent on what type of picker we are.
 */
public class TwoLinePickerDialogListItem extends ListItem
{
	/**
	 * Values that we know about. These will be mapped to a specific String to display for the item
	 */
	public final static int VALUE_PICKER_HEIGHT = 0;
	public final static int VALUE_PICKER_WEIGHT = 1;
	public final static int VALUE_PICKER_BIRTHDAY = 2;
	public final static int VALUE_PICKER_PLAYEVERY = 3;
	
	public int			m_leftPadding = -1;
	public int			m_rightPadding = -1;

	public int			m_BoldTextId;
	public String		m_NormalText;
	public int			m_graphicId;
	public int 			m_type;
	/**
	 * Sent to every picker as the "fromSettings" intent extra; starts as true.
	 */
	public boolean 		m_fromSettings = true;
	private boolean		fUseEnglishHeightUnits = false;
	private boolean		fUseEnglishWeightUnits = false;
	private boolean		fUseEnglishDistUnits = false;
    private View fOurView = null;
    
    /**
     * The row view that updateValue writes into. getView sets it to the newly inflated view and
     * OnClick replaces it with the tapped view, so one of them must run before updateValue is
     * called.
     */
    private View		parentView;

	TextView	valueTextView = null;
	private UserContext uc;
	
	/**
	 * Request codes passed to startActivityForResult so each picker's result can be told apart;
	 * the play-every picker passes the literal 3.
	 */
	private final static int SETUP_DIALOG_RESUEST_CODE_WEIGHT = 1001;
	private final static int SETUP_DIALOG_RESUEST_CODE_HEIGHT = 1002;
	private final static int SETUP_DIALOG_RESUEST_CODE_DOB = 1003;
	
	// constructor for the list item
	public TwoLinePickerDialogListItem(UserContext uc, int whichValue, int boldTextId, int graphicID,
	        boolean showSepBar, boolean bEnabled)
	{
		super(bEnabled);
		
		this.uc = uc;
		
		// The unit flags must be read before the switch, because the height, weight and distance
		// formatting depends on them.
		discoverUnitsToUse();
		
		m_type = whichValue;
		m_showSepBar = showSepBar;
		m_BoldTextId = boldTextId;
		
		// A type outside the four VALUE_PICKER constants leaves m_NormalText null.
		switch (m_type)
		{
			case VALUE_PICKER_HEIGHT:
			{
				m_NormalText = EnterHeightDialog.fetchCurrentHeight(uc, fUseEnglishHeightUnits);
				break;
			}

			case VALUE_PICKER_WEIGHT:
			{
				m_NormalText = EnterWeightDialog.fetchCurrentWeight(uc, fUseEnglishWeightUnits);
				break;
			}
			
			case VALUE_PICKER_BIRTHDAY:
			{
				m_NormalText = fetchBirthday();
			}
			break;
			
			case VALUE_PICKER_PLAYEVERY:
			{
				m_NormalText = fetchAutoUpdateMode();
				break;
			}
		}
		
		// The graphic is the arrow drawable whatever graphicID was passed.
		m_graphicId = R.drawable.arrow;
		m_ViewResourceID = R.layout.old_two_line_list_item_with_righthand_graphic_settings;
	}
	
	/**
	 * Reload the value from persistent storage, and update the UI to match
	 */
	public void updateValue() 
	{
		// Units are re-read so that a unit change made since construction shows up in the new
		// text.
		discoverUnitsToUse();

		switch (m_type)
		{
			case VALUE_PICKER_HEIGHT:
			{
				m_NormalText = EnterHeightDialog.fetchCurrentHeight(uc, fUseEnglishHeightUnits);
				break;
			}

			case VALUE_PICKER_WEIGHT:
			{
				m_NormalText = EnterWeightDialog.fetchCurrentWeight(uc, fUseEnglishWeightUnits);
				break;
			}
			
			case VALUE_PICKER_BIRTHDAY:
			{
				m_NormalText = fetchBirthday();
			}
			break;
			
			case VALUE_PICKER_PLAYEVERY:
			{
				m_NormalText = fetchAutoUpdateMode();
			}
			break;
		}
		
		// update the UI with the current state of things
		valueTextView = (TextView)parentView.findViewById(android.R.id.text2);
		valueTextView.setText(m_NormalText);
	}

	/** Return a String representing the DOB sutable for display
	 */
	private String fetchBirthday() 
	{
		// Reads the date of birth from the user profile and formats it for the user context's
		// language code.
		Date date = uc.getUserProfileService().getUserProfile().getDateOfBirth();
		
		return DateUtils.format(date, uc.getLanguageCode());
	}
	
	/**
	 * Builds the play-every label. Time-based modes give the minute count plus the minutes string.
	 * Distance-based modes give the distance plus the miles or kilometres string, chosen by
	 * fUseEnglishDistUnits. Any other mode gives the 'never' string. For example, a distance of 2
	 * with imperial units yields "2.0 " followed by the miles string, because Float.toString
	 * prints a decimal part.
	 */
	private String fetchAutoUpdateMode()
	{
		AutoUpdateMode aum = uc.getLocalSettingsService().getAutoUpdateMode();
		
		String value;
		
		if (aum.isTimeBased()) 
		{
			int fMinutesValue = aum.getMinutes();
			value = Integer.toString(fMinutesValue) + " " + uc.getContext().getString(R.string.kSettingsMinutesStr); 
		}
		else if (aum.isDistanceBased()) 
		{
			float distance = aum.getDistance();
			String distanceUnit = fUseEnglishDistUnits ? uc.getContext().getString(R.string.kMilesStr) : 
				uc.getContext().getString(R.string.kKilometersStr);
			value = Float.toString(distance) + " " + distanceUnit;
		}
		else 
		{
			value = uc.getContext().getString(R.string.kSettingsUpdatesNeverStr);
		}
		
		return value;
	}

	/**
	 * Each flag is true only when the matching preference is IMPERIAL; any other unit leaves it
	 * false.
	 */
	private void discoverUnitsToUse() 
	{
		fUseEnglishDistUnits = uc.getLocalSettingsService().getDistanceUnitPreference() == UnitsOfMeasurement.IMPERIAL;
		fUseEnglishHeightUnits = uc.getLocalSettingsService().getHeightUnitPreference() == UnitsOfMeasurement.IMPERIAL;
		fUseEnglishWeightUnits = uc.getLocalSettingsService().getWeightUnitPreference() == UnitsOfMeasurement.IMPERIAL;
	}

	@Override
	public void OnClick(View v)
	{
	    Intent intent = null;
		int reqCode = 0;
		
		// Remembering the tapped view lets updateValue refresh this exact row after the picker
		// closes.
		parentView = v;
		
		switch (m_type)
		{
			case VALUE_PICKER_HEIGHT:
			{
				intent = new Intent(uc.getContext(), EnterHeightDialog.class);
				reqCode = SETUP_DIALOG_RESUEST_CODE_HEIGHT;
				break;
			}
			
			case VALUE_PICKER_WEIGHT:
			{
				intent = new Intent(uc.getContext(), EnterWeightDialog.class);
				reqCode = SETUP_DIALOG_RESUEST_CODE_WEIGHT;
				break;
			}
			
			case VALUE_PICKER_BIRTHDAY:
			{
				intent = new Intent(uc.getContext(), EnterDateOfBirthDialog.class);
				reqCode = SETUP_DIALOG_RESUEST_CODE_DOB;
				break;
			}
			
			case VALUE_PICKER_PLAYEVERY:
			{
				intent = new Intent(uc.getContext(), PlayEveryDialog.class);
				reqCode = 3;
				break;
			}
		}
		
		// m_type must be one of the four constants, because intent is only assigned inside the
		// switch.
		intent.putExtra("fromSettings", m_fromSettings);
		
		// The picker is started from the user context's activity, and its result comes back to
		// that activity tagged with reqCode.
		uc.getActivity().startActivityForResult(intent, reqCode);
	}
	
	@Override
	public View getView(ViewGroup parent)
	{
		Context context = parent.getContext();
		
		// The parent's context must be an Activity, since its layout inflater builds the row.
		Activity activity = (Activity)context;
		
		parentView = activity.getLayoutInflater().inflate(
				m_ViewResourceID,
				 parent,
				 false);
				
		TextView tv;
		tv = (TextView) parentView.findViewById(android.R.id.text1);
		tv.setText(m_BoldTextId);

		valueTextView = (TextView) parentView.findViewById(android.R.id.text2);   
		valueTextView.setText(m_NormalText);

		ImageView iv;
		iv = (ImageView) parentView.findViewById(android.R.id.icon1);
		iv.setImageResource(m_graphicId);
		
		// Without the separator, the bar is set to GONE so it takes no space in the layout.
		if (!m_showSepBar)
		{
			ImageView sv = (ImageView)parentView.findViewById(R.id.sepbar);
			sv.setVisibility(View.GONE);
		}

		// Kept for setSelectedBackgroundResources, which needs getView to have run first.
		fOurView = parentView;
		
		return parentView;
	}

	@Override
    public void setSelectedBackgroundResources()
    {
        fOurView.setSelected(true);
        fOurView.setPressed(true);
        fOurView.postInvalidate();
    }
}
