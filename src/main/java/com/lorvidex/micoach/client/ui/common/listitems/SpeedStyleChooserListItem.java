/*
 * Shows a settings row with a name and the current speed display choice. A tap opens a two-option
 * single-choice dialog for pace or speed. settingsIndex ties the parts together: it is derived
 * from the shown text, changed by the dialog, saved to the activity type in GlobalSettings, and
 * turned back into the shown text by updateText when the dialog is dismissed. tvValue and view are
 * set only by getView, so refreshing the text on screen waits for it and
 * setSelectedBackgroundResources needs it to have run.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.GlobalSettings;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityType;
import com.lorvidex.micoach.client.ui.common.CustomAlertDialog;
import com.lorvidex.micoach.persistency.exception.DataAccessException;
import com.lorvidex.micoach.persistency.user.GlobalSettingsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ListItem implementation - shows a list of selectable items in a dialog allowing the user to choose which item to use
 * for the speed style
 * display.
 * 
 */
public class SpeedStyleChooserListItem extends ListItem
{

    private static final Logger LOGGER = LoggerFactory
            .getLogger(SpeedStyleChooserListItem.class);

    /**
     * Positions of the two choices in the dialog. INDEX_SPEED maps to SPEED_DISPLAY_SPEED, and any
     * other index maps to pace.
     */
    private static final int INDEX_PACE = 0;
    private static final int INDEX_SPEED = 1;

    private GlobalSettingsService settingsService;

    private int activityId;

    private Context context;

    private String boldText;
    private String normalText;
    private String paceChoice = "";
    private String speedChoice = "";
    private int settingsIndex;
    private TextView tvValue;
    private View view;
    private final boolean showSepBar;
    private final int graphicResId;

    public SpeedStyleChooserListItem(GlobalSettingsService settingsService,
            Context c,
            int activityID,
            String itemName,
            String itemValue,
            String paceChoiceStr,
            String speedChoiceStr,
            boolean showSepBar,
            boolean bEnabled)
    {
        super(bEnabled);
        this.settingsService = settingsService;
        this.context = c;

        this.activityId = activityID;
        this.boldText = itemName;
        this.normalText = itemValue;

        this.paceChoice = paceChoiceStr;
        this.speedChoice = speedChoiceStr;

        // Any shown text other than the pace string counts as speed. For example, with paceChoice
        // "min/km" and itemValue "km/h" the index is 1.
        settingsIndex = (normalText.equals(paceChoice))
                                                     ? INDEX_PACE
                                                     : INDEX_SPEED;
        this.graphicResId = R.drawable.arrow;

        m_ViewResourceID = R.layout.old_two_line_list_item_with_righthand_graphic_settings;
        this.showSepBar = showSepBar;
    }

    public void updateValues(String newPaceStr, String newSpeedStr)
    {
        // Replaces both labels but keeps settingsIndex, so the shown text switches to the new
        // string for the same choice.
        paceChoice = newPaceStr;
        speedChoice = newSpeedStr;
        updateText();
    }

    @Override
    public void OnClick(View v)
    {

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(boldText);

        // The dialog always has exactly two entries, placed at INDEX_PACE and INDEX_SPEED.
        final long numChoices = 2;
        CharSequence[] selections = new CharSequence[(int)numChoices];
        selections[INDEX_PACE] = paceChoice;
        selections[INDEX_SPEED] = speedChoice;

        // Recomputed from the shown text so that the dialog preselects what the row currently
        // displays.
        settingsIndex = (normalText.equals(paceChoice))
                                                     ? INDEX_PACE
                                                     : INDEX_SPEED;

        builder.setSingleChoiceItems(selections, settingsIndex, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The index is stored before the save attempt; when update throws it goes back to
                // the choice shown before, so the label shows what is stored.
                int shownIndex = settingsIndex;
                // which is the tapped entry in the dialog: 0 for pace, 1 for speed.
                settingsIndex = which;
                GlobalSettings globalSettings = settingsService.getGlobalSettings();
                ActivityType at = globalSettings.getActivityTypeByID(activityId);
                // Only an activity type found for activityId is changed and saved.
                if (at != null)
                {
                    at.setSpeedDisplay((which == INDEX_SPEED)
                                                            ? ActivityType.SPEED_DISPLAY_SPEED
                                                            : ActivityType.SPEED_DISPLAY_PACE);
                    try
                    {
                        // Saves the whole GlobalSettings object that holds the changed activity
                        // type.
                        settingsService.update(globalSettings);
                    }
                    catch(DataAccessException e)
                    {
                        LOGGER.error("Error saving settings.", e);
                        settingsIndex = shownIndex;
                    }
                }

                // Dismissing fires the dismiss listener below, which refreshes the label from
                // settingsIndex.
                dialog.dismiss();
            }
        });

        Dialog alert = builder.create();
        // Runs on every dismissal, so the label follows settingsIndex however the dialog closes.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                updateText();
            }

        });
        alert.show();
    }

    private void updateText()
    {
        // Picks the label from the index, not from the old text, so both updateValues and a dialog
        // choice show up here.
        normalText = (settingsIndex == INDEX_SPEED)
                                                 ? speedChoice
                                                 : paceChoice;
        // Before getView has run there is no text view, so only normalText changes and getView
        // shows it later.
        if (tvValue != null)
        {
            tvValue.setText(normalText);
        }
    }

    @Override
    public View getView(ViewGroup parent)
    {
        Context c = parent.getContext();
        // parent's context must be an Activity, or this cast throws. The row is inflated here
        // rather than taken from the base class.
        Activity activity = (Activity)c;
        View v = activity.getLayoutInflater().inflate(m_ViewResourceID, parent, false);

        TextView tv = (TextView)v.findViewById(android.R.id.text1);
        tv.setText(boldText);

        TextView tv1 = (TextView)v.findViewById(android.R.id.text2);
        tv1.setText(normalText);
        // Kept so that updateText can change the value later without another getView.
        tvValue = tv1;

        ImageView iv = (ImageView)v.findViewById(android.R.id.icon1);
        iv.setImageResource(graphicResId);

        // Hide the separator bar if showSepBar was false
        if (!showSepBar)
        {
            ImageView vSepBar = (ImageView)v.findViewById(R.id.sepbar);
            vSepBar.setVisibility(View.GONE);
        }

        view = v;
        return v;
    }

    @Override
    public void setSelectedBackgroundResources()
    {
        // Needs an earlier getView, since view is only set there.
        view.setSelected(true);
        view.setPressed(true);
        view.postInvalidate();
    }
}
