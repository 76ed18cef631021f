/*
 * Serves the during-workout settings list and maps each item's class to one of eight view type
 * ids, so ListView recycles a row only for another row of the same kind. getView reuses a recycled
 * view only when its tag holds the same type id. Otherwise it asks the item to build a new view,
 * and then the item fills in the view either way. A null item list becomes an empty one, so the
 * count is zero.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidex.micoach.client.ui.common.listitems.ListItem;
import com.lorvidex.micoach.client.ui.common.listitems.ListItemListAdapter;
import com.lorvidex.micoach.client.ui.common.listitems.OneLineWithCheckGraphicListItem;
import com.lorvidex.micoach.client.ui.common.listitems.SpeedStyleChooserListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLinePickerDialogListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineSettingChooserListItem;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineSettingsCheckableListItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsDuringWorkoutAdapter extends ListItemListAdapter
{
	private static final int ITEM_VIEW_TYPE_HEADER = 0;
	private static final int ITEM_VIEW_TWO_LINE_LISTITEM = 1;
	private static final int ITEM_VIEW_TYPE_TWO_LINE_WITH_RIGHT_GRAPHIC = 2;
	private static final int ITEM_VIEW_TYPE_TWO_LINE_CHECKABLE = 3;
	private static final int ITEM_VIEW_TYPE_ONE_LINE_WITH_CHECK_GRAPHIC = 4;
	private static final int ITEM_VIEW_TYPE_SPEED_STYLE_CHOOSER = 5;
	private static final int ITEM_VIEW_TYPE_TWO_LINE_SETTINGS_CHOOSER = 6;
	private static final int ITEM_VIEW_TYPE_VOLUMES = 7;
	
	private List<ListItem> listItems;
	
	public SettingsDuringWorkoutAdapter(Context context, List<ListItem> listItems)
	{
		super(listItems);
		this.listItems = listItems;
		
		if(this.listItems == null)
		{
			this.listItems = new ArrayList<ListItem>();
		}
	}
	
	@Override
	public int getCount()
	{
		return this.listItems.size();
	}

	@Override
	public ListItem getItem(int position)
	{
		return this.listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * The first matching check wins, so an item that is an instance of several listed classes gets
	 * the earliest one's id. An item that matches none gets -1, which is ListView's ignore value,
	 * so that row is not recycled.
	 */
	@Override
	public int getItemViewType(int position)
	{
		ListItem item = getItem(position); 
		
		int retval = -1;
		
		if(getItem(position).isSectionHeaderType())
		{
			retval = ITEM_VIEW_TYPE_HEADER;
		}
		else if(item instanceof TwoLinePickerDialogListItem)
		{
			retval = ITEM_VIEW_TYPE_TWO_LINE_WITH_RIGHT_GRAPHIC;
		}
		else if(item instanceof TwoLineSettingsCheckableListItem)
		{
			retval = ITEM_VIEW_TYPE_TWO_LINE_CHECKABLE;
		}
		else if(item instanceof OneLineWithCheckGraphicListItem)
		{
			retval = ITEM_VIEW_TYPE_ONE_LINE_WITH_CHECK_GRAPHIC;
		}
		else if(item instanceof SpeedStyleChooserListItem)
		{
			retval = ITEM_VIEW_TYPE_SPEED_STYLE_CHOOSER;
		}
		else if(item instanceof SettingsDuringWorkoutScreen.VolumesListItem)
		{
			retval = ITEM_VIEW_TYPE_VOLUMES;
		}
		else if(item instanceof TwoLineSettingChooserListItem)
		{
			retval = ITEM_VIEW_TYPE_TWO_LINE_SETTINGS_CHOOSER;
		}
		else if(item instanceof TwoLineListItem)
		{
			retval = ITEM_VIEW_TWO_LINE_LISTITEM;
		}
		
		return retval;
	}
	
	/**
	 * Each item's own flag decides whether its row can be tapped.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return this.listItems.get(position).isEnabled;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes ListView ask isEnabled for each position, so rows such as headers
		// can be made non-tappable.
		return false;
	}
	
	/**
	 * Must be one more than the largest type id (7), because ListView expects ids from 0 to this
	 * count minus one.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 8;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItem item = this.getItem(position);
		int itemViewType = this.getItemViewType(position);
		
		// Reuse the recycled view only if it was built for the same view type.
		if(convertView == null || itemViewType != (Integer)convertView.getTag())
		{
			convertView = item.getView(parent);
			// Stores the type id so the reuse check above can compare it when this view comes
			// back.
			convertView.setTag(itemViewType);
		}
		
		// Runs on both new and reused views, so a reused view gets this item's data.
		item.updateView(convertView);
    	
		
		return convertView;
	}
}
