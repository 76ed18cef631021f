/*
 * Builds a settings screen from a list of rows. onCreate sets the shared layout, lets the subclass
 * fill listItems through addListItems, and then hands that list to the adapter from createAdapter.
 * A tap on the list reaches onListItemClick, which passes it to the row at the same index, so each
 * row runs its own click code.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.AdidasListActivity;
import com.lorvidex.micoach.client.ui.common.Utilities;
import com.lorvidex.micoach.client.ui.common.listitems.ListItem;
import com.lorvidex.micoach.client.ui.common.listitems.ListItemListAdapter;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the settings screens that show a list of rows: a tap on a row goes to the row, and the
 * up arrow closes the screen.
 */
public abstract class SettingsListScreen extends AdidasListActivity {

    /** The rows, in display order; the adapter shows this list. */
    protected final List<ListItem> listItems = new ArrayList<ListItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setListAdapter, because the list view is only looked up when the
        // content changes; without it the adapter call would find no list.
        setContentView(R.layout.old_settings_list_screen);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the up arrow is
        // only enabled when there is one.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The rows are added before the adapter is made, so the adapter sees all of them at once.
        addListItems();
        setListAdapter(createAdapter());
        Utilities.preventExcessScrollHack(getListView());
    }

    /**
     * Adds the screen's rows to {@link #listItems}.
     */
    protected abstract void addListItems();

    /**
     * @return the adapter of the rows
     */
    protected ListAdapter createAdapter() {
        return new ListItemListAdapter(listItems);
    }

    /**
     * Makes a row that opens a web page.
     *
     * @param titleResId the row's title
     * @param urlResId the page's address, shown as the second line
     * @return the row
     */
    protected ListItem createLinkItem(int titleResId, final int urlResId) {
        return new TwoLineListItem(titleResId, urlResId, true, true) {
            @Override
            public void OnClick(View v) {
                // The address is read from the resource at tap time and handed to whichever app
                // handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlResId))));
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes listItems directly, so the adapter must show exactly these rows, in
        // this order, with nothing before them.
        listItems.get(position).OnClick(v);
    }
}
