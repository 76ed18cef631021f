/*
 * Base row for the pre-workout lists: a subclass picks the layout through m_ViewResourceID, and
 * getView inflates it and fills its two text lines from string resources. Clicks are off by
 * default. A subclass that reacts overrides both OnClick and isClickable.
 */
package com.lorvidex.micoach.client.ui.Go.preworkout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A row of the pre-workout lists: a name and a second line of text, shown with the layout
 * m_ViewResourceID.
 */
public abstract class ListItem {

	/**
	 * The layout of the row; it holds android:id/text1 and android:id/text2.
	 */
	protected int m_ViewResourceID;

	/**
	 * Whether the row reacts to the user.
	 */
	protected boolean m_bEnabled;

	/**
	 * The text of the second line.
	 */
	protected int m_NormalTextId;

	private final int m_NameResourceId;

	/**
	 * Creates the row.
	 * 
	 * @param nameResId string resource of the name
	 * @param normalTextResId string resource of the second line
	 * @param graphicResId drawable resource of a graphic, 0 for none; the rows draw their own
	 * @param bEnabled whether the row reacts to the user
	 */
	public ListItem(int nameResId, int normalTextResId, int graphicResId, boolean bEnabled) {
		// m_ViewResourceID is not set here, so a subclass must set it before getView is called.
		m_NameResourceId = nameResId;
		m_NormalTextId = normalTextResId;
		m_bEnabled = bEnabled;
	}

	/**
	 * Inflates the row's layout and shows its name and second line.
	 * 
	 * @param parent the list the row goes in
	 * @return the row's view
	 */
	public View getView(ViewGroup parent) {
		// Inflating with the parent but with attachToRoot false gives the view the list's layout
		// parameters while leaving it to the list to add.
		View view = LayoutInflater.from(parent.getContext()).inflate(m_ViewResourceID, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(m_NameResourceId);
		((TextView) view.findViewById(android.R.id.text2)).setText(m_NormalTextId);
		// Only the row view itself is enabled or disabled; its text views keep their own state.
		view.setEnabled(m_bEnabled);
		return view;
	}

	/**
	 * Called when the row is clicked; does nothing here.
	 * 
	 * @param view the row's view
	 */
	public void OnClick(View view) {
	}

	/**
	 * @return whether a click on the row does something; false here
	 */
	public boolean isClickable() {
		return false;
	}
}
