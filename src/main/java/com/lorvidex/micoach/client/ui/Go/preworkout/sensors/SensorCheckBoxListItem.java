/*
 * A sensor switch row that reuses the GPS row's view but replaces both of its listeners. Toggling
 * therefore only saves the state and updates the label, and never calls the GPS listener. Two
 * items can be linked through setExclusion. Turning one on then disables the other, and the shared
 * adapter is notified so the list redraws.
 */
package com.lorvidex.micoach.client.ui.Go.preworkout.sensors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.ui.widget.extension.AdidasSwitch;

public class SensorCheckBoxListItem extends GPSCheckBoxListItem {
	
	/**
	 * Partner item whose enabled flag is set to the inverse of this item's state; null until
	 * setExclusion is called.
	 */
	private SensorCheckBoxListItem excludedCheckbox;
	/**
	 * Refreshed after an enabled change; setEnabled casts it to BaseAdapter.
	 */
	private ListAdapter adapter;

	protected SensorCheckBoxListItem(int theNameResourceId, int resIdTrue,
			boolean isEnabled, boolean isChecked,
			LocalSettingsService localSettingsService) {
		super(theNameResourceId, resIdTrue, isEnabled, isChecked,
				localSettingsService);
	}
	
	@Override
	public View getView(ViewGroup parent) {
		// super builds the view and attaches its listeners; both are overwritten below.
		final View v = super.getView(parent);
		
		//Set on click listener fpr the whole list item (the switch will get overwritten afterwards)
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_bEnabled) {
					AdidasSwitch onOffSwitch = (AdidasSwitch) v.findViewById(R.id.list_item_switch);
					// Sets the switch to the inverse of the stored state, which triggers the
					// change listener.
					onOffSwitch.setChecked(!isChecked());
				}
			}
		});
				
		ImageView iv = (ImageView)v.findViewById(R.id.ImageViewFakeCheckbox);
		iv.setImageResource( isChecked ? (m_bEnabled ? R.drawable.switch_on : R.drawable.switch_on_diss ) : (m_bEnabled ? R.drawable.switch_off : R.drawable.switch_off_diss) );
		iv.setVisibility(View.GONE);
		
		final AdidasSwitch onOffSwitch = (AdidasSwitch) v.findViewById(R.id.list_item_switch);
		onOffSwitch.setVisibility(View.VISIBLE);
		onOffSwitch.setChecked(isChecked);
		onOffSwitch.setEnabled(m_bEnabled);
		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// changeCheckedState sets m_NormalTextId first, so the label below shows the new
				// text.
				changeCheckedState(isChecked);
				final TextView tv = (TextView) ((View) buttonView.getParent()).findViewById(android.R.id.text2);
				tv.setText(m_NormalTextId);
			}
		});
		
		return v;
	}
	
	@Override
	public void OnClick(View view) {
		if (m_bEnabled) {
			AdidasSwitch onOffSwitch = (AdidasSwitch) view.findViewById(R.id.list_item_switch);
			onOffSwitch.toggle();
		}
	}
	
	/**
	 * For example, switching on saves m_UserStoreTrueValueId, selects resIdTrue and disables the
	 * partner, while switching off re-enables it.
	 */
	public void changeCheckedState(boolean isChecked) {
		setChecked(isChecked);
		int value = isChecked ? m_UserStoreTrueValueId : m_UserStoreFalseValueId;
		m_NormalTextId = isChecked ? resIdTrue : resIdFalse;
		saveValue(value);
		
		if(excludedCheckbox != null) {
			excludedCheckbox.setEnabled(!isChecked);
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.m_bEnabled = enabled;
		// Without an adapter the flag changes but the list is not redrawn.
		if(adapter != null) {
			((BaseAdapter)adapter).notifyDataSetChanged();
		}
	}
	
	/**
	 * This links in one direction only, so each item must be given the other for the exclusion to
	 * work both ways.
	 */
	public void setExclusion(SensorCheckBoxListItem excludedCheckbox, ListAdapter adapter) {
		this.excludedCheckbox = excludedCheckbox;
		this.adapter = adapter;
	}
}
