/*
 * Shows a settings row whose second line is the label for the current value of one setting key,
 * and when tapped offers every allowed value in a single-choice dialog. Choosing an entry writes
 * the chosen value to storage and then dismisses the dialog. For the gender key it goes to the
 * user profile; for any other key it is written as a raw integer to local settings. The dismiss
 * listener re-reads the stored value, refreshes the tapped row's text and notifies the optional
 * ListChoiceObserver. As a result, both this path and updateValue derive the displayed label from
 * storage, not from the choice itself.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.service.util.FlurryUtil;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.client.ui.common.CustomAlertDialog;
import com.lorvidex.micoach.client.ui.common.UserContext;
import com.lorvidex.micoach.client.util.SettingsStringUtils;

import de.akquinet.android.androlog.Log;

/**
 * Two line list item with a right-hand graphic, that when clicked on, will show a menu of choices to change a setting in the user info store 
 */
public class TwoLineSettingChooserListItem extends ListItem
{
	private final String LOGID = "TwoLine_UserInfoStore_SettingChooser_ContextMenuListItem";

	public int			m_NormalTextId;
	public int			m_BoldTextId;
	public boolean		m_showSepBar;


	private UserContext uc;
	
	private TextView	mNormalTextView = null;
	private int 		m_chosenSetting = 0;		// value set when the context menu choice is made in the list
	/**
	 * Setting values offered in the dialog, in display order; each must map to a string resource
	 * for m_keyWeControl.
	 */
	private int[]	 	m_contextMenuChoices_Keys;
	/**
	 * The setting key this row reads and writes.
	 */
	private long 		m_keyWeControl;
	
	private View		fOurView = null;

	private ListChoiceObserver mListObserver = null;
	
	/**
	 * constructor for the list item
	 */
	public TwoLineSettingChooserListItem(UserContext uc,
			int boldTextId, long keyWeControl, int[] choiceKeys, 
			boolean showSepBar, boolean bEnabled)
	{
		super(bEnabled);
		this.uc = uc;
		m_keyWeControl = keyWeControl;
		m_BoldTextId = boldTextId;
		// String resource for the currently stored value. OnClick also compares against it to
		// preselect the matching choice.
		m_NormalTextId = SettingsStringUtils.getResIdForSettingValue(
				keyWeControl, uc.getUserProfileService(), uc.getLocalSettingsService());
		m_contextMenuChoices_Keys = choiceKeys;
		m_ViewResourceID = R.layout.old_two_line_list_item_with_righthand_graphic_settings;
		m_showSepBar = showSepBar;
	}
	
	/**
	 * Reload the value from persistent storage, and update the UI to match
	 */
	public void updateValue() 
	{
		// Needs mNormalTextView, which is only assigned in getView or on dialog dismiss.
		m_NormalTextId = SettingsStringUtils.getResIdForSettingValue(m_keyWeControl,
                uc.getUserProfileService(), uc.getLocalSettingsService());
		mNormalTextView.setText(m_NormalTextId);
	}
	
	/**
	 * Set the observer that will be notified when we are dismissed
	 */
	public void setListEventListener(ListChoiceObserver observer)
	{
		mListObserver = observer;
	}

	@Override
	public void OnClick(final View v)
	{
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(uc.getContext());
		
		builder.setTitle(m_BoldTextId);
		
		// Build list choices
		long numChoices = m_contextMenuChoices_Keys.length;
		// One label slot per choice key; the long count is cast down to size the array.
		CharSequence[] selections = new CharSequence[(int)numChoices];

		// Stays -1 if no choice's label matches the current value, so the dialog opens with
		// nothing preselected.
		int currentlySelectedItemIndex = -1;
		
		for (int i = 0; i < numChoices; i++)
		{
			int stringID = SettingsStringUtils.getResIfForSettingValue(m_keyWeControl, m_contextMenuChoices_Keys[i]);
			
			// A single choice with no string resource aborts the whole click: no dialog is shown
			// and only an error is logged.
			if (stringID == 0)
			{
				Log.e(LOGID, "onClick() - UtilsString.getStringIDForUserInfoStoreValue() couldn't find the string ID, aborting!");
				return;
			}
			
			selections[i] = uc.getContext().getResources().getString(stringID);
			
			// store which one is currently set
			if (stringID == m_NormalTextId)
				currentlySelectedItemIndex = i;
		}
		
		builder.setSingleChoiceItems(selections, currentlySelectedItemIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the tapped row index; it selects the matching value from the choice
				// keys.
				m_chosenSetting = m_contextMenuChoices_Keys[which];
				
				// key 1 is the gender setting, kept in the user profile
				if (TwoLineSettingChooserListItem.this.m_keyWeControl == SettingsStringUtils.KEY_GENDER) 
				{
					final Gender selected = Gender.fromValue(m_chosenSetting);
					
					// The gender change is stored through the profile service and then also logged
					// with the selected gender.
					uc.getUserProfileService().updateGender(selected);
					FlurryUtil.flurryLogGender(selected);
				}
				else 
				{
					// Every other key is stored as a raw integer under the controlled key.
					uc.getLocalSettingsService().setRawUserInfoInt(TwoLineSettingChooserListItem.this.m_keyWeControl, m_chosenSetting);
				}
				
				dialog.dismiss();
			}
		}, true);
		
		
		// Any dismissal, whether from picking a choice or from cancelling, runs the listener set
		// below.
		Dialog alert = builder.create();
		
		// update the name displayed, if changed
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) 
            {
                m_NormalTextId = SettingsStringUtils.getResIdForSettingValue(m_keyWeControl,
                        uc.getUserProfileService(), uc.getLocalSettingsService());
                // The text view is looked up inside the clicked row v, so the row that opened the
                // dialog is the one refreshed.
                mNormalTextView = (TextView) v.findViewById(android.R.id.text2);
                
                if (mNormalTextView != null) {
                    mNormalTextView.setText(m_NormalTextId);
                }
                
                // The observer is notified only after the label has been refreshed.
                if (mListObserver != null) {
                    mListObserver.listItemDismissed();
                }
            }
        });
        
		alert.show();
	}

	@Override
	public View getView(ViewGroup parent)
	{
		Context context = parent.getContext();
		// The parent's context must be an Activity, whose inflater builds the row.
		Activity activity = (Activity)context;
		View v = activity.getLayoutInflater().inflate(
				m_ViewResourceID,
				 parent,
				 false);
				
		TextView tv;
		tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(m_BoldTextId);

		mNormalTextView = (TextView) v.findViewById(android.R.id.text2);   
		mNormalTextView.setText(m_NormalTextId);

		// Without the separator, the bar is set to GONE so it takes no space in the layout.
		if (!m_showSepBar)
		{
			ImageView sv = (ImageView)v.findViewById(R.id.sepbar);
			sv.setVisibility(View.GONE);
		}

		// Kept for setSelectedBackgroundResources, which therefore needs getView to have run
		// first.
		fOurView = v;

		return v;
	}

	@Override
    public void setSelectedBackgroundResources()
    {
        fOurView.setSelected(true);
        fOurView.setPressed(true);
        fOurView.postInvalidate();
    }
}
