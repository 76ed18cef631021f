/*
 * Lists four video tutorials and opens a description screen for the one tapped. onCreate sets the
 * layout, turns on the action bar up arrow, then fills the list. The adapter gets a fixed list
 * built from resources. A shared click listener reads the tapped item back from the list and
 * starts TutorialDescriptionActivity with it as an extra.
 */
package com.lorvidex.micoach.sensor.batelli.tutorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.ui.widget.AdidasIndexableListView;
import com.lorvidex.ui.widget.extension.base.AdidasRoboActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class TutorialsActivity extends AdidasRoboActivity {

    /**
     * Intent extra key under which callers pass the DeviceInfo that RoboGuice injects into
     * deviceInfo.
     */
    public static final String DEVICE_INTENT_NAME = "device_intent_name";

    @InjectExtra (DEVICE_INTENT_NAME)
    private DeviceInfo deviceInfo;

    @InjectView (R.id.tutorials_video_AdidasIndexableListView)
    private AdidasIndexableListView tutorialsVideoListView;

    private TutorialsVideoAdapter tutorialsVideoAdapter;

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the item through the adapter the list actually uses rather than
            // tutorialsVideoAdapter, so the position is resolved against the list after its footer
            // has been added.
            final TutorialInfo tutorial = (TutorialInfo) (tutorialsVideoListView.getAdapter()).getItem(position);
            tutorialSelected(tutorial);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials_video);
        enableActionBarBack();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) button just closes this screen, returning to the activity that
                // started it, and true marks the item as handled.
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void enableActionBarBack() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only if one exists.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews() {
        initVideoTutorialsListView();
    }

    private void initVideoTutorialsListView() {
        tutorialsVideoAdapter = new TutorialsVideoAdapter(this, getTutorialsList());
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root and no attach returns the footer detached, so the list can
        // add it itself.
        View footerView = layoutInflater.inflate(R.layout.tutorials_list_footer, null, false);
        // The footer is added before setAdapter, which older list views require. It is added as
        // not selectable, so taps on it do not reach the item listener.
        tutorialsVideoListView.addFooterView(footerView, null, false);
        tutorialsVideoListView.setAdapter(tutorialsVideoAdapter);
        tutorialsVideoListView.setOnItemClickListener(onItemClickListener);
    }

    private List<TutorialInfo> getTutorialsList() {
        // A new list is built on each call, and the order here is the order shown on screen. Each
        // entry takes two text resources, a link string and a thumbnail drawable.
        List<TutorialInfo> tutorialsList = new ArrayList<TutorialInfo>();
        tutorialsList.add(new TutorialInfo(getString(R.string.tutorial_unboxing), getString(R.string.tutorial_unboxing_detail),
                getString(R.string.video_tutorials_getting_started_link), R.drawable.video_fitsmart_getting_started));
        tutorialsList.add(new TutorialInfo(getString(R.string.tutorial_getting_started),
                getString(R.string.tutorial_getting_started_detail), getString(R.string.video_tutorials_setting_up_link),
                R.drawable.video_fitsmart_setting_up));
        tutorialsList.add(new TutorialInfo(getString(R.string.tutorial_get_coached), getString(R.string.tutorial_get_coached_detail),
                getString(R.string.video_tutorials_getting_coached_link), R.drawable.video_fitsmart_getting_coached));
        tutorialsList.add(new TutorialInfo(getString(R.string.tutorial_strength_flex), getString(R.string.tutorial_strength_flex_detail),
                getString(R.string.video_tutorials_doing_sf_link), R.drawable.video_fitsmart_strength_flex));

        return tutorialsList;
    }

    private void tutorialSelected(TutorialInfo tutorial) {
        Intent intent = new Intent(this, TutorialDescriptionActivity.class);
        // The tutorial travels under the key "tutorial_extra", so TutorialInfo must be storable in
        // an Intent, and the receiving activity must read that same key.
        intent.putExtra("tutorial_extra", tutorial);
        startActivity(intent);
    }
}
