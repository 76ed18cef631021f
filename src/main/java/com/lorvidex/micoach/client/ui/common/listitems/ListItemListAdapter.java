/*
 * Adapts a list of ListItem objects for an Android list view, so each row's view and enabled state
 * come from the item at that position.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ListItemListAdapter extends BaseAdapter
{
    @Override
    public int getCount()
    {
        return m_ListItems.size();
    }

    private List<ListItem> m_ListItems;

    public ListItemListAdapter(List<ListItem> items)
    {
        // Keeps the given list itself, not a copy, so later changes to it are seen by getCount and
        // getView.
        m_ListItems = items;
    }

    @Override
    public ListItem getItem(int index)
    {
        return m_ListItems.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, and the item's own getView supplies the row.
        return m_ListItems.get(position).getView(parent);
    }

    @Override
    public boolean isEnabled(int position)
    {
        return m_ListItems.get(position).isEnabled;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        /* Items can be disabled individually, see isEnabled(int) */
        return false;
    }
}
