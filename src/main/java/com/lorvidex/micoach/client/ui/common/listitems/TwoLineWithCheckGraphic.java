/*
 * Shows a two-line row whose second line reads yes/no or on/off and whose icon shows a switch-on
 * or switch-off drawable; tapping the row toggles it. setCheckedState keeps the icon, the label
 * and isChecked in step. toggleSelection applies a new state, notifies the optional listener and
 * then repaints the views inside parentView.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;

/**
 * Two line list item with a right-hand graphic, indicating if a user has selected that item.
 */
public class TwoLineWithCheckGraphic extends ListItem
{
	public enum BoolStyle 
	{
		STYLE_YESNO,
		STYLE_ONOFF,
	}
	
	public int			m_BoldTextId;
	public int			m_NormalTextId;
	private int			m_TrueStrID;
	private int			m_FalseStrID;
	public int			m_graphicId;
	
	private boolean 	isChecked;
	
	private TextView	mNormalTextView = null;
	private ImageView	mCheckImageView = null;
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	private View parentView;

	/**
	 * constructor for the list item
	 */
	public TwoLineWithCheckGraphic(int boldTextId, boolean bEnabled, BoolStyle style, boolean checkedState)
	{
		super(bEnabled);
		
		m_BoldTextId = boldTextId;
		
		// The label resources must be chosen before setCheckedState below, because it reads them.
		if (style == BoolStyle.STYLE_YESNO) 
		{
			m_TrueStrID = R.string.kYesStr;
			m_FalseStrID = R.string.kNoStr;
		}
		else 
		{
			m_TrueStrID = R.string.kSettingsOnStr;
			m_FalseStrID = R.string.kSettingsOffStr;
		}

		setCheckedState(checkedState);
		
		m_ViewResourceID = R.layout.old_two_line_list_item_with_righthand_graphic_settings;
	}
	
	private void setCheckedState(boolean checkedState) 
	{
		m_graphicId = checkedState ? R.drawable.switch_on : R.drawable.switch_off;
		m_NormalTextId = checkedState ? m_TrueStrID : m_FalseStrID;
		isChecked = checkedState;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) 
	{
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	private void toggleSelection()
	{
		toggleSelection(!isChecked);
	}

	public void toggleSelection(boolean checked) 
	{
		setCheckedState(checked);
		
		if (onCheckedChangeListener != null) 
		{
			// The listener receives null as the button, since no CompoundButton is involved here.
			onCheckedChangeListener.onCheckedChanged(null, isChecked);
		}
		
		// Replace UI in the listitem with the updated info
		mNormalTextView = (TextView) parentView.findViewById(android.R.id.text2);   
		// parentView must already be set by getView or OnClick. Child views that are not found are
		// skipped.
		mCheckImageView = (ImageView) parentView.findViewById(android.R.id.icon1);

		if (mCheckImageView != null)
		{
			mCheckImageView.setImageResource(m_graphicId);
		}

		if (mNormalTextView != null)
		{
			mNormalTextView.setText(m_NormalTextId);
		}
	}

	@Override
	public void OnClick(View v)
	{
		// The tapped view becomes the one that toggleSelection updates.
		this.parentView = v;
		
		toggleSelection();
	}

	@Override
	public View getView(ViewGroup parent)
	{
		// Kept as parentView so that a later toggleSelection call can update this row.
		parentView = super.getView(parent);
		
		TextView tv;
		tv = (TextView) parentView.findViewById(android.R.id.text1);
		tv.setText(m_BoldTextId);

		mNormalTextView = (TextView) parentView.findViewById(android.R.id.text2);   
		mNormalTextView.setText(m_NormalTextId);

		ImageView iv;
		iv = (ImageView) parentView.findViewById(android.R.id.icon1);
		iv.setImageResource(m_graphicId);
		
		return parentView;
	}

	@Override
    public void setSelectedBackgroundResources()
    {
		// Needs parentView, which is set only by getView or OnClick.
		parentView.setSelected(true);
		parentView.setPressed(true);
		parentView.postInvalidate();
    }
}
