/*
 * Gives an action-bar activity the list behaviour of ListActivity. Whenever the content view is
 * set, it finds the android.R.id.list view and routes its item clicks to onListItemClick, which
 * subclasses override. setListAdapter and getListView both work on that view.
 */
package com.lorvidex.micoach.client.ui.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the app's list screens with an action bar. The layout holds a ListView with the id
 * android.R.id.list; a tap on a row comes to {@link #onListItemClick(ListView, View, int, long)}.
 */
public class AdidasListActivity extends AdidasBaseActivity {

    private ListView listView;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The list is looked up on each content change, so setContentView must run before
        // setListAdapter. If the layout has no such view, listView stays null and setListAdapter
        // throws.
        listView = (ListView) findViewById(android.R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick(listView, view, position, id);
                }
            });
        }
    }

    /**
     * Gets the screen's list.
     *
     * @return the list view of the layout
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * Sets the adapter of the screen's list.
     *
     * @param adapter the adapter
     */
    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Called when a row of the list is tapped.
     *
     * @param l the list
     * @param v the row
     * @param position the row's position
     * @param id the row's id
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
