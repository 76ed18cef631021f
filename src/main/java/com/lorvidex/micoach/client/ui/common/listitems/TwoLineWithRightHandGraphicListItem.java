/*
 * Displays a fixed bold label, a fixed second line and a right-hand image with an optional
 * separator bar; tapping the row has no effect.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;

/**
 * Two line list item with a right-hand graphic, that performs no action
 */
public class TwoLineWithRightHandGraphicListItem extends ListItem
{
	public int			m_BoldTextId;
	public int			m_NormalTextId;
	public int			m_graphicId;
	public boolean		m_showSepBar;
	
	private View		fOurView = null;

	/**
	 * constructor for the list item
	 */
	public TwoLineWithRightHandGraphicListItem(int boldTextId, int normalTextId, int graphicID, boolean showSepBar, boolean bEnabled)
	{
		super(bEnabled);
		
		m_BoldTextId = boldTextId;
		m_NormalTextId = normalTextId;
		m_graphicId = graphicID;
		m_showSepBar = showSepBar;
		m_ViewResourceID = R.layout.old_two_line_list_item_with_righthand_graphic_settings;
	}
	
	/**
	 * Clicks are ignored; the row only displays values.
	 */
	@Override
	public void OnClick(View v)
	{
	}

	@Override
	public View getView(ViewGroup parent)
	{
		Context context = parent.getContext();
		
		// The parent's context must be an Activity, since its layout inflater builds the row.
		Activity activity = (Activity)context;
		
		View v = activity.getLayoutInflater().inflate(
				m_ViewResourceID,
				 parent,
				 false);
				
		TextView tv;
		tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(m_BoldTextId);

		TextView tv1;
		tv1 = (TextView) v.findViewById(android.R.id.text2);
		tv1.setText(m_NormalTextId);
		
		ImageView iv;
		iv = (ImageView) v.findViewById(android.R.id.icon1);
		iv.setImageResource(m_graphicId);
		
		// Without the separator, the bar is set to GONE so it takes no space in the layout.
		if (!m_showSepBar)
		{
			ImageView sv = (ImageView)v.findViewById(R.id.sepbar);
			sv.setVisibility(View.GONE);
		}

		// setSelectedBackgroundResources uses this view, so getView must run before it.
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
