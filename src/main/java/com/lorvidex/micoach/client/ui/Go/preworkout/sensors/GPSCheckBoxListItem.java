/*
 * A settings list row with an on/off switch for GPS, built on the ListItem row layout. getView
 * hides the fake checkbox image and shows the switch instead. Flipping the switch records the
 * state and calls the listener's start or stop method. It then saves the on or off value under the
 * setting key through LocalSettingsService and swaps the second-line label. When the item is
 * disabled, tapping the row asks the listener for location settings instead. The key, stored
 * values and label ids are public fields that callers set after construction.
 */
package com.lorvidex.micoach.client.ui.Go.preworkout.sensors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.Go.preworkout.ListItem;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.ui.widget.extension.AdidasSwitch;

public class GPSCheckBoxListItem extends ListItem {
	
	/**
	 * saveValue writes the switch state to LocalSettingsService under this key.
	 */
	public long      m_UserStoreSettingId;      // The preference key
	/**
	 * Int stored when switched on; the field below is stored when switched off.
	 */
	public int m_UserStoreTrueValueId;
	public int m_UserStoreFalseValueId;
	/**
	 * Label ids shown on the second text line for the on and off states; the constructor's
	 * resIdTrue only sets the initial label.
	 */
	public int resIdTrue;
	public int resIdFalse;

	private GPSCheckBoxListener listener;

	private LocalSettingsService localSettingsService;
	
	/**
	 * Current switch state, kept outside the view so the next getView can restore it.
	 */
	protected boolean isChecked = false;

	/**
	 * The listener stored here is needed by the row click and by the switch callbacks.
	 */
	public GPSCheckBoxListItem(final int theNameResourceId, final int resIdTrue,	boolean isEnabled, LocalSettingsService localSettingsService, GPSCheckBoxListener listener)
	{
		super(theNameResourceId, resIdTrue, 0, isEnabled);
		this.localSettingsService = localSettingsService;
		this.listener = listener;
		
		m_ViewResourceID = R.layout.old_two_line_list_item_with_fake_checkbox;
	}

	/**
	 * Changes the layout resource id that the row uses.
	 */
	public void configureForDisabledGpsText() {
		m_ViewResourceID = R.layout.old_two_line_list_item_with_fake_checkbox_disabled;
	}
	
	/**
	 * Subclass constructor that sets the starting state and stores no GPS listener.
	 */
	protected GPSCheckBoxListItem(final int theNameResourceId, final int resIdTrue,	boolean isEnabled, boolean isChecked, LocalSettingsService localSettingsService) {
		
		super(theNameResourceId, resIdTrue, 0, isEnabled);
		this.localSettingsService = localSettingsService;
		
		m_ViewResourceID = R.layout.old_two_line_list_item_with_fake_checkbox;
		this.isChecked = isChecked;
	}

	@Override
	public View getView(final ViewGroup parent) {
		final View v = super.getView(parent);
		
		//Set on click listener fpr the whole list item (the switch will get overwritten afterwards)
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An enabled row toggles the switch, so the switch's change listener does the real
				// work.
				if (m_bEnabled) {
					
					AdidasSwitch onOffSwitch = (AdidasSwitch) v.findViewById(R.id.list_item_switch);
					onOffSwitch.toggle();
				} else {
					// A disabled row asks for location settings instead of changing state.
					listener.requestLocationSettings();
				}
			}
		});
		
		// The row stays enabled even when the item is not, so the disabled tap above can still
		// reach requestLocationSettings.
		v.setEnabled(true);
		ImageView iv = (ImageView)v.findViewById(R.id.ImageViewFakeCheckbox);
		iv.setImageResource( isChecked ? (m_bEnabled ? R.drawable.switch_on : R.drawable.switch_on_diss ) : (m_bEnabled ? R.drawable.switch_off : R.drawable.switch_off_diss) );
		iv.setVisibility(View.GONE);
		
		final AdidasSwitch onOffSwitch = (AdidasSwitch) v.findViewById(R.id.list_item_switch);
		onOffSwitch.setVisibility(View.VISIBLE);
		onOffSwitch.setChecked(isChecked);
		// Only the switch follows m_bEnabled.
		onOffSwitch.setEnabled(m_bEnabled);
		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The argument shadows the field, so the outer instance is named explicitly.
				GPSCheckBoxListItem.this.isChecked = isChecked;
				
				if(isChecked) {
					listener.startGPSInit();
				} else {
					listener.stopGPSInit();
				}

				// For example, switching on stores m_UserStoreTrueValueId under
				// m_UserStoreSettingId.
				int value = isChecked ? m_UserStoreTrueValueId : m_UserStoreFalseValueId;
				saveValue(value);

				// Set the label
				m_NormalTextId = isChecked ? resIdTrue : resIdFalse;
				// Get the diffrent text view and fill in the string
				final TextView tv = (TextView) ((View) buttonView.getParent()).findViewById(android.R.id.text2);
				// The label sits in text2 of the switch's parent view, not of the switch itself.
				tv.setText(m_NormalTextId);
			}
		});
		
		return v;
	}

	@Override
	public boolean isClickable()
	{
		// Reports clickable whether or not the item is enabled.
		return true;
	}
	
	protected void saveValue(int iValue) {
		localSettingsService.setRawUserInfoInt(m_UserStoreSettingId, iValue);
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public static interface GPSCheckBoxListener {

		public void requestLocationSettings();

		public void stopGPSInit();

		public void startGPSInit();

	}
}
