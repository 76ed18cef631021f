/*
 * Builds a list row with an icon and a single line of text, taking the text from a string resource
 * ID or from a literal string. The constructor picks the autoshrink or the fixed row layout.
 * getView fills the text and the image into the view the base class returns.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;

public class ImageAndOneLineListItem extends ListItem
{

    protected int m_textID;

    protected String m_text;

    protected int m_imageID;

    public ImageAndOneLineListItem(int textID, int imageID, boolean bEnabled, boolean shrinkableText)
    {
        super(bEnabled);
        m_ViewResourceID = shrinkableText ? R.layout.old_history_option_list_row_autoshrink
                                         : R.layout.old_history_option_list_row;
        m_textID = textID;
        m_text = null;
        m_imageID = imageID;
    }

    public ImageAndOneLineListItem(String text, int imageID, boolean bEnabled, boolean shrinkableText)
    {
        super(bEnabled);
        m_ViewResourceID = shrinkableText ? R.layout.old_history_option_list_row_autoshrink
                                         : R.layout.old_history_option_list_row;
        // A resource ID of 0 is how getView knows to use the string instead.
        m_textID = 0;
        m_text = text;
        m_imageID = imageID;
    }

    @Override
    public View getView(ViewGroup parent)
    {
        /* Get a reference to the base View from ListItem */
        View v = super.getView(parent);

        TextView tv = (TextView)v.findViewById(R.id.text1);
        ImageView iv = (ImageView)v.findViewById(R.id.icon1);

        v.setEnabled(isEnabled);

        /* Set the text in the view */
        if (0 != m_textID)
        {
            // A nonzero resource ID wins over any string. When the ID is 0 and the string is null,
            // the text view keeps whatever the layout gave it.
            tv.setText(m_textID);
        }
        else if ((null != m_text))
        {
            tv.setText(m_text);
        }

        /* Set the image in the view */
        iv.setImageResource(m_imageID);

        return v;
    }

}
