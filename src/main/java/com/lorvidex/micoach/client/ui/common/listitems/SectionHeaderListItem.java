/*
 * Section title row: getView sets the title and shows the info icon only when an info text id is
 * set, and OnClick opens a dialog with that text through the stored activity. Headers built
 * without info carry a null activity and zero ids, so both the icon and the dialog stay off for
 * them.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.CustomAlertDialog;

/**
 * Title row of a section. With an info text it shows an info icon, and a tap on the row shows
 * the info in a dialog.
 */
public class SectionHeaderListItem extends ListItem
{
    private final Activity activity;
    private final int titleResId;
    private final int infoTitleResId;
    private final int infoBodyResId;

    /**
     * Creates a header without info.
     *
     * @param titleResId the title
     * @param bEnabled whether the row can be tapped
     */
    public SectionHeaderListItem(int titleResId, boolean bEnabled)
    {
        // The null activity is never used, because OnClick builds a dialog only when the info body
        // id is not 0.
        this(null, titleResId, 0, 0, bEnabled);
    }

    /**
     * Creates a header with info.
     *
     * @param activity the activity that shows the info dialog
     * @param titleResId the title
     * @param infoTitleResId the info dialog's title
     * @param infoBodyResId the info text
     * @param bEnabled whether the row can be tapped
     */
    public SectionHeaderListItem(Activity activity, int titleResId, int infoTitleResId, int infoBodyResId,
            boolean bEnabled)
    {
        super(bEnabled);
        this.activity = activity;
        this.titleResId = titleResId;
        this.infoTitleResId = infoTitleResId;
        this.infoBodyResId = infoBodyResId;
        m_ViewResourceID = R.layout.old_section_header_list_item;
    }

    @Override
    public View getView(ViewGroup parent)
    {
        // The title and icon are set on each bind, since the base may hand back a row recycled
        // from another header.
        View v = super.getView(parent);
        ((TextView)v.findViewById(R.id.section_header_title)).setText(titleResId);
        v.findViewById(R.id.section_header_info).setVisibility(infoBodyResId != 0 ? View.VISIBLE : View.GONE);
        return v;
    }

    @Override
    public void OnClick(View v)
    {
        // 0 means no info, which matches the icon being hidden in getView, so tapping a plain
        // header does nothing.
        if (infoBodyResId != 0)
        {
            new CustomAlertDialog.Builder(activity).setTitle(infoTitleResId).setMessage(infoBodyResId)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public boolean isSectionHeaderType()
    {
        return true;
    }
}
