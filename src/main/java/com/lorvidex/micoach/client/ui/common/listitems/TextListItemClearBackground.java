/*
 * Text row variant that switches TextListItem to its clear background in every constructor. On
 * each getView it adds the stored top and bottom padding in dp to the row's own padding, and it
 * applies the text appearance when one is set. The padding and appearance values live in the
 * parent class; this class only converts and applies them after the parent has built the row.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidex.micoach.R;

/**
 * A text row on a clear background, with its top and bottom padding (in dp) and its text
 * appearance applied.
 */
public class TextListItemClearBackground extends TextListItem
{
    /**
     * Creates a row with a text resource.
     *
     * @param textID the text
     * @param topPadding the top padding in dp
     * @param textAppearanceId the text appearance style, 0 for the layout's
     * @param bEnabled whether the row can be tapped
     * @param autosize true to shrink the text to the screen's width
     */
    public TextListItemClearBackground(int textID, int topPadding, int textAppearanceId, boolean bEnabled,
            boolean autosize)
    {
        super(textID, topPadding, textAppearanceId, bEnabled, autosize);
        // Set after the parent constructor, so every row of this class gets the clear background
        // whichever constructor is used.
        setUseClearBackground(true);
    }

    /**
     * Creates a row with a text.
     *
     * @param text the text
     * @param topPadding the top padding in dp
     * @param textAppearanceId the text appearance style, 0 for the layout's
     * @param bEnabled whether the row can be tapped
     * @param autosize true to shrink the text to the screen's width
     */
    public TextListItemClearBackground(String text, int topPadding, int textAppearanceId, boolean bEnabled,
            boolean autosize)
    {
        super(text, topPadding, textAppearanceId, bEnabled, autosize);
        setUseClearBackground(true);
    }

    /**
     * Creates a row with a text and a colour block before it.
     *
     * @param text the text
     * @param topPadding the top padding in dp
     * @param textAppearanceId the text appearance style, 0 for the layout's
     * @param bEnabled whether the row can be tapped
     * @param colorBlockColorId the colour of the block
     * @param autosize true to shrink the text to the screen's width
     */
    public TextListItemClearBackground(String text, int topPadding, int textAppearanceId, boolean bEnabled,
            int colorBlockColorId, boolean autosize)
    {
        super(text, topPadding, textAppearanceId, bEnabled, colorBlockColorId, autosize);
        setUseClearBackground(true);
    }

    @Override
    public View getView(ViewGroup parent)
    {
        View v = super.getView(parent);
        // Dp values are turned into pixels by the screen density and rounded: 8 dp at density 1.5
        // gives Math.round(12.0) = 12 px, and at density 2.0 it gives 16 px.
        float density = v.getResources().getDisplayMetrics().density;
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + Math.round(m_topPadding * density), v.getPaddingRight(),
                v.getPaddingBottom() + Math.round(m_botPadding * density));
        // The text view is looked up by listitemtext, so the layout the parent inflates must
        // contain it whenever an appearance is set.
        if (m_textAppearanceId != 0)
        {
            ((TextView)v.findViewById(R.id.listitemtext)).setTextAppearance(v.getContext(), m_textAppearanceId);
        }
        return v;
    }
}
