/*
 * Shows a settings row with an on/off switch and a second line that shows one of two labels for
 * the checked state. The state can be persisted as one of two integers in local settings. Tapping
 * the row calls toggleSelection, which flips isChecked and sets the switch. The switch's change
 * listener then calls saveChecked, updates the label and forwards the event to an optional
 * external listener. A store id of -1 marks a row that keeps its state only in memory.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.ui.widget.extension.AdidasSwitch;

public class TwoLineSettingsCheckableListItem extends ListItem
{
    private int boldTextId;

    private long userInfoStoreId;
    private int trueValue;
    private int falseValue;
    private int trueTextId;
    private int falseTextId;

    private TextView valueText;
    private AdidasSwitch onOffSwitch;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Current state, written by toggleSelection, saveChecked and the constructors.
     */
    boolean isChecked;

    private LocalSettingsService localSettingsService;

    public TwoLineSettingsCheckableListItem(int iBoldTextId,
            long lUserInfoStoreId, int trueValue, int falseValue,
            int trueTextId, int falseTextId, boolean bEnabled,
            boolean shrinkableText, boolean initialValue)
    {
        // Delegates with no settings service, then takes the starting state from initialValue.
        this(iBoldTextId, lUserInfoStoreId, trueValue, falseValue, trueTextId, falseTextId, bEnabled, shrinkableText, null);
        isChecked = initialValue;
    }

    public TwoLineSettingsCheckableListItem(int iBoldTextId,
            long lUserInfoStoreId, int trueValue, int falseValue,
            int trueTextId, int falseTextId, boolean bEnabled,
            boolean shrinkableText, LocalSettingsService localSettingsService)
    {
        super(bEnabled);

        this.boldTextId = iBoldTextId;

        this.userInfoStoreId = lUserInfoStoreId;
        this.trueValue = trueValue;
        this.falseValue = falseValue;
        this.trueTextId = trueTextId;
        this.falseTextId = falseTextId;
        this.localSettingsService = localSettingsService;

        // shrinkableText only chooses between the two layouts.
        m_ViewResourceID = shrinkableText ? R.layout.old_two_line_list_item_with_fake_checkbox2_shrinkabletext
                : R.layout.old_two_line_list_item_with_fake_checkbox2;
        // -1 means the value is not backed by the settings store
        if (lUserInfoStoreId != -1)
        {
            // Rows backed by the store start from the persisted value.
            isChecked = loadChecked();
        }
    }

    @Override
    public View getView(ViewGroup parent)
    {
        final View view = super.getView(parent);
        // The row is made unfocusable and given its own click listener, so a tap anywhere on it
        // toggles the switch.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setPressed(false);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                toggleSelection(v);
            }
        });

        ImageView iv = (ImageView) view.findViewById(R.id.ImageViewFakeCheckbox);

        if (iv != null)
        {
            // The layout's checkbox image is hidden; the switch shows the state instead.
            iv.setVisibility(View.GONE);
        }

        TextView tv;
        tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(boldTextId);

        valueText = (TextView) view.findViewById(android.R.id.text2);
        valueText
                .setText(isChecked ? trueTextId : falseTextId);

        onOffSwitch = (AdidasSwitch) view.findViewById(R.id.list_item_switch);
        onOffSwitch.setVisibility(View.VISIBLE);
        // The switch is set before its listener is attached, so this initial state is neither
        // saved back nor forwarded.
        onOffSwitch.setChecked(isChecked);

        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) 
            {
                saveChecked(isChecked);
                // The isChecked parameter shadows the field. The label is found through the
                // switch's parent view, which must therefore contain text2.
                valueText = (TextView) ((View)buttonView.getParent()).findViewById(android.R.id.text2);
                valueText.setText(isChecked ? trueTextId : falseTextId);

                // The external listener runs only after the value has been stored and the label
                // updated.
                if (checkedChangeListener != null) 
                {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        return view;
    }

    private void saveChecked(boolean isChecked)
    {
        // For example, with trueValue 1 and falseValue 0, checking writes 1 and unchecking writes
        // 0.
        int storedValue = isChecked ? trueValue : falseValue;

        // -1 means the value is not backed by the settings store
        if (userInfoStoreId != -1)
        {
            localSettingsService.setRawUserInfoInt(userInfoStoreId, storedValue);
        }

        this.isChecked = isChecked;
    }

    /**
     * A missing entry reads as falseValue, so the row starts unchecked; any stored number other
     * than trueValue also counts as unchecked.
     */
    private boolean loadChecked()
    {
        return localSettingsService.getRawUserInfoInt(
                userInfoStoreId, falseValue) == trueValue;
    }

    /**
     * Flips the state and pushes it to the switch found inside v, whose change listener does the
     * saving. Returns the new state.
     */
    public boolean toggleSelection(View v)
    {
        isChecked = !isChecked;
        onOffSwitch = (AdidasSwitch) v.findViewById(R.id.list_item_switch);
        valueText = (TextView) v.findViewById(android.R.id.text2);
        onOffSwitch.setChecked(isChecked);

        return isChecked;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        this.checkedChangeListener = checkedChangeListener;
    }
}
