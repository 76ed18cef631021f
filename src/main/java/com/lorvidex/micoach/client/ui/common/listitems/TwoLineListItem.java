package com.lorvidex.micoach.client.ui.common.listitems;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;

/*
 * Class containing the definition of a two line list item. The first line is bold text, the second line is
 * normal text below it.
 */
public class TwoLineListItem extends ListItem
{

    public int m_BoldTextId;

    public int m_NormalTextId;

    public boolean m_showSepBar;

    public TwoLineListItem(int boldTextId, int normalTextId, boolean showSepBar, boolean bEnabled)
    {
        super(bEnabled);
        m_BoldTextId = boldTextId;
        m_NormalTextId = normalTextId;
        m_showSepBar = showSepBar;
        m_ViewResourceID = R.layout.old_two_line_list_item;
    }

    /*
     * Clicking this item does nothing.
     */
    @Override
    public void OnClick(View v)
    {

    }


    @Override
    public View getView(ViewGroup parent)
    {
        Context context = parent.getContext();

        /* Inflate the row layout */
        Activity activity = (Activity)context;

        View v = activity.getLayoutInflater().inflate(m_ViewResourceID, parent, false);

        TextView tv = (TextView)v.findViewById(android.R.id.text1);

        tv.setText(m_BoldTextId);
        // 0x12 is 18 pixels of left padding, and the second line uses the same value. Top, right
        // and bottom padding are zeroed.
        tv.setPadding(0x12, 0, 0, 0);

        TextView tv1 = (TextView)v.findViewById(android.R.id.text2);
        tv1.setText(m_NormalTextId);
        tv1.setPadding(0x12, 0, 0, 0);

        /* Hide the separator bar if showSepBar was false */
        if (m_showSepBar == false)
        {
            // When hidden, the layout must contain sepbar, or this line throws.
            ImageView vSepBar = (ImageView)v.findViewById(R.id.sepbar);
            vSepBar.setVisibility(View.GONE);
        }

        return v;
    }
}
