/*
 * Shows one settings row with a text label and an on/off switch, and keeps the switch in step with
 * one flag in the update report settings. The label's string resource ID picks the flag.
 * loadCheckedOrNot reads it once, in the constructor, into isChecked, and saveIsChecked writes it
 * back through LocalSettingsService. A tap on the row goes through toggleSelection, which flips
 * isChecked and saves it, while a tap on the switch goes through its change listener.
 * setCheckGraphic uses the switch field that getView assigns, so it runs only after that
 * assignment.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.UpdateReports;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.ui.widget.extension.AdidasSwitch;

/*
 * Class that displays an item with one line of text and an on/off switch.
 * Clicking on the item toggles the selection and stores it in the update report settings.
 */
public class OneLineWithCheckGraphicListItem extends ListItem
{
    /**
     * Holds switch_on or switch_off and is set only by setCheckGraphic. getChecked reads the state
     * from this field rather than from isChecked.
     */
    public int m_graphicId;

    private AdidasSwitch onOffSwitch;

    private View fOurView = null;

    public int m_BoldTextId;

    private LocalSettingsService localSettingsService;

    /**
     * Cached checked state: filled from settings at construction, then updated by both the row
     * click and the switch listener.
     */
    boolean isChecked;

    public OneLineWithCheckGraphicListItem(int boldTextId, boolean showSepBar, boolean bEnabled, Activity host,
            boolean stretchable, LocalSettingsService localSettingsService)
    {
        super(bEnabled);
        m_showSepBar = showSepBar;
        m_BoldTextId = boldTextId;
        // The label ID and the service must be set before the load below, which uses both to pick
        // and read the flag.
        this.localSettingsService = localSettingsService;
        // default value
        isChecked = loadCheckedOrNot();
        if (stretchable)
        {
            m_ViewResourceID = R.layout.old_one_line_list_item_with_righthand_graphic_settings_shrinkabletext;
        }
        else
        {
            m_ViewResourceID = R.layout.old_one_line_list_item_with_righthand_graphic_settings;
        }
    }

    private void setCheckGraphic(boolean isChecked, View v)
    {
        ImageView iv = (ImageView) v.findViewById(android.R.id.icon1);

        if (isChecked)
        {
            m_graphicId = R.drawable.switch_on;

        }
        else
        {
            m_graphicId = R.drawable.switch_off;

        }
        // onOffSwitch must already have been found by getView. The image is set only when the
        // layout has an icon1 view.
        onOffSwitch.setChecked(isChecked);
        if (iv != null)
        {
            iv.setImageResource(m_graphicId);
        }
    }

    private boolean loadCheckedOrNot()
    {
        // Stays false when there is no settings service, or when the label ID matches none of the
        // seven known strings.
        boolean retval = false;
        if (localSettingsService != null)
        {
            UpdateReports updateReports = localSettingsService.getUpdateReports();
            if (m_BoldTextId == R.string.kSettingsTimeStr)
            {
                retval = updateReports.isReportTime();
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesDistanceStr)
            {
                retval = updateReports.isReportDistance();
            }
            else if (m_BoldTextId == R.string.kCaloriesStr)
            {
                retval = updateReports.isReportCalories();
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesCurrentPaceStr)
            {
                retval = updateReports.isReportPace();
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesTargetPaceStr)
            {
                retval = updateReports.isReportTargetPace();
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesRepeatCoachingStr)
            {
                retval = updateReports.isReportRepeatCoaching();
            }
            else if (m_BoldTextId == R.string.settings_heart_rate)
            {
                retval = updateReports.isReportHrm();
            }

        }

        return retval;
    }

    private void saveIsChecked(boolean isChecked)
    {
        if (localSettingsService != null)
        {
            // Fetches the current UpdateReports, changes only the flag for this label, then stores
            // the whole object. An unknown label ID stores it unchanged.
            UpdateReports updateReports = localSettingsService.getUpdateReports();
            if (m_BoldTextId == R.string.kSettingsTimeStr)
            {
                updateReports.setReportTime(isChecked);
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesDistanceStr)
            {
                updateReports.setReportDistance(isChecked);
            }
            else if (m_BoldTextId == R.string.kCaloriesStr)
            {
                updateReports.setReportCalories(isChecked);
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesCurrentPaceStr)
            {
                updateReports.setReportPace(isChecked);
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesTargetPaceStr)
            {
                updateReports.setReportTargetPace(isChecked);
            }
            else if (m_BoldTextId == R.string.kSettingsUpdatesRepeatCoachingStr)
            {
                updateReports.setReportRepeatCoaching(isChecked);
            }
            else if (m_BoldTextId == R.string.settings_heart_rate)
            {
                updateReports.setReportHrm(isChecked);
            }
            localSettingsService.setUpdateReports(updateReports);
        }
    }

    private boolean toggleSelection(View v)
    {

        // Flips the cached state first, so the save and the switch both get the new value.
        isChecked = !isChecked;

        // Looks the switch up in the given view, so v must be the row that contains
        // list_item_switch.
        onOffSwitch = (AdidasSwitch)v.findViewById(R.id.list_item_switch);
        // save to persistency
        saveIsChecked(isChecked);

        // Once getView has attached the listener, this call fires it when the state changes, and
        // the listener stores the same value.
        onOffSwitch.setChecked(isChecked);

        return isChecked;
    }

    public boolean getChecked()
    {
        boolean retval = false;
        // True only when the last setCheckGraphic call chose switch_on.
        if (m_graphicId == R.drawable.switch_on)
        {
            retval = true;
        }
        return retval;
    }

    @Override
    public void OnClick(View v)
    {
        toggleSelection(v);

    }

    @Override
    public View getView(ViewGroup parent)
    {
        /* Get a reference to the base View from ListItem */
        View v = super.getView(parent);
        onOffSwitch = (AdidasSwitch)v.findViewById(R.id.list_item_switch);
        onOffSwitch.setVisibility(View.VISIBLE);
        // The row click listener passes in the row itself, which holds the switch that
        // toggleSelection looks up.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSelection(v);
            }
        });
        // Tapping the switch directly takes this path and saves the new state.
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Qualified with the outer class because the parameter hides the isChecked field.
                OneLineWithCheckGraphicListItem.this.isChecked = isChecked;
                saveIsChecked(isChecked);
            }

        });
        // The listener is attached first, so if this changes the switch state it also writes the
        // cached value back to settings.
        onOffSwitch.setChecked(isChecked);

        // icon1 is hidden, but setCheckGraphic still records the graphic ID that getChecked reads.
        View checkImage = v.findViewById(android.R.id.icon1);

        if (checkImage != null)
        {
            checkImage.setVisibility(View.GONE);
        }
        setCheckGraphic(isChecked, v);

        TextView tv = (TextView)v.findViewById(android.R.id.text1);


        tv.setText(m_BoldTextId);

        fOurView = v;

        return v;

    }

}
