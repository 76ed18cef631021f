/*
 * Builds the screen for one tutorial. RoboGuice injects the TutorialInfo extra and the views;
 * onCreate fills the title, detail text and button picture from that extra; a tap on the button
 * hands the video link to whatever app handles a view intent.
 */
package com.lorvidex.micoach.sensor.batelli.tutorials;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvidex.micoach.R;
import com.lorvidex.ui.widget.AdidasTextView;
import com.lorvidex.ui.widget.extension.base.AdidasRoboActivity;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Shows one video tutorial, passed under "tutorial_extra": its title, what it shows, and a button
 * that plays its video.
 */
public class TutorialDescriptionActivity extends AdidasRoboActivity {

    @InjectExtra("tutorial_extra")
    private TutorialInfo tutorial;

    @InjectView(R.id.tutorial_description_button_play)
    private Button playButton;

    @InjectView(R.id.tutorial_description_adidastextview_detail)
    private AdidasTextView detailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_description);
        // The thumbnail id goes in the top slot, so the picture sits above the button text; the
        // zeros leave the other three sides without a drawable.
        playButton.setCompoundDrawablesWithIntrinsicBounds(0, tutorial.getThumbnail(), 0, 0);
        setTitle(tutorial.getTitle());
        detailTextView.setText(tutorial.getDetail());
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uri.parse does not check the string, and the system picks the app that opens the
                // link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tutorial.getVideoLink())));
            }
        });
    }
}
