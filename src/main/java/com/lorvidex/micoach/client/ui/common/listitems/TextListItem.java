/*
 * Builds a text row whose text comes from a string resource ID or a literal string, with an
 * optional colour block, top and bottom padding, separator bar and shrink-to-fit. The six
 * constructors differ only in the text source and in whether a colour block is used. Each passes
 * the rest to finishInit, which picks the layout from m_hasColorBlock, so that flag must be set
 * before the call. getView then fills the view from the fields, and many of them are public, so
 * callers can change them between construction and getView.
 */
package com.lorvidex.micoach.client.ui.common.listitems;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.DisplayHelper;

import de.akquinet.android.androlog.Log;

/*
 * Class containing the definition of a text list item.
 *
 * Can be initialized either with an Android resource ID for text contents or explicit text
 */
public class TextListItem extends ListItem
{
    private final String LOGID = "TextListItem";
    public static final boolean AUTOSIZE = true;
    public static final boolean NOAUTOSIZE = false;

    public int m_textID = 0;

    public String m_text = null;

    /**
     * Stays -1 until set. Autosize subtracts twice this value from the screen width.
     */
    public int m_sidePadding = -1;

    public int m_topPadding;

    protected int m_botPadding;

    public int m_textAppearanceId = 0;

    protected boolean m_clearBackground = false;

    /**
     * When true, each newline in a literal string is doubled. Resource text is used as is.
     */
    public boolean m_doubleReturns = false;

    public int m_colorBlockColorId = 0;

    public boolean m_hasColorBlock = false;

    public boolean m_showSepBar = false;

    public boolean m_autosize = false;

    public TextListItem(int textID, int topPadding, int botPadding, int textAppearanceId, boolean bEnabled,
            boolean autosize)
    {
        super(bEnabled);
        m_textID = textID;
        finishInit(topPadding, botPadding, textAppearanceId, autosize);
    }

    public TextListItem(int textID, int topPadding, int textAppearanceId, boolean bEnabled, int colorBlockColorId,
            boolean autosize)
    {
        super(bEnabled);
        m_textID = textID;
        m_colorBlockColorId = colorBlockColorId;
        m_hasColorBlock = true;
        // Colour block rows start with no bottom padding, and setBotPadding can change it later.
        finishInit(topPadding, 0, textAppearanceId, autosize);
    }

    public TextListItem(int textID, int topPadding, int textAppearanceId, boolean bEnabled, boolean autosize)
    {
        super(bEnabled);
        m_textID = textID;
        finishInit(topPadding, 0, textAppearanceId, autosize);
    }

    public TextListItem(String text, int topPadding, int botPadding, int textAppearanceId, boolean bEnabled,
            boolean autosize)
    {
        super(bEnabled);
        m_text = text;
        finishInit(topPadding, botPadding, textAppearanceId, autosize);
    }

    public TextListItem(String text, int topPadding, int textAppearanceId, boolean bEnabled, int colorBlockColorId,
            boolean autosize)
    {
        super(bEnabled);
        m_text = text;
        m_colorBlockColorId = colorBlockColorId;
        m_hasColorBlock = true;
        finishInit(topPadding, 0, textAppearanceId, autosize);
    }

    public TextListItem(String text, int topPadding, int textAppearanceId, boolean bEnabled, boolean autosize)
    {
        super(bEnabled);
        m_text = text;
        finishInit(topPadding, 0, textAppearanceId, autosize);
    }

    private void finishInit(int topPadding, int botPadding, int textAppearanceId, boolean autosize)
    {
        m_autosize = autosize;
        if (!m_hasColorBlock)
        {
            m_ViewResourceID = R.layout.old_text_list_item;
        }
        else
        {
            m_ViewResourceID = R.layout.old_text_list_item_with_color_block;
        }
        m_topPadding = topPadding;
        m_botPadding = botPadding;
        m_textAppearanceId = textAppearanceId;
    }

    public void setUseClearBackground(boolean useClear)
    {
        m_clearBackground = useClear;
    }

    /*
     * Set the bottom padding of the view to the specified value (in dp)
     */
    public void setBotPadding(int paddingInDP)
    {
        m_botPadding = paddingInDP;
    }

    @Override
    public View getView(ViewGroup parent)
    {
        Context context = parent.getContext();

        /* Find the row layout */
        View v = super.getView(parent);
        v.setEnabled(isEnabled);

        /* Clear the background */
        v.setBackgroundColor(0x00000000);

        if (m_hasColorBlock)
        {
            View colorSquare = v.findViewById(R.id.colorblock);
            // m_colorBlockColorId is applied as a background resource, so it must be a valid
            // drawable or colour resource ID.
            colorSquare.setBackgroundResource(m_colorBlockColorId);
        }

        /* Set the text in the text view in the list cell */
        TextView tv = (TextView)v.findViewById(R.id.listitemtext);
        String textToSet = null;

        // A nonzero resource ID wins over m_text. With neither set, the text view keeps its layout
        // text and only an error is logged.
        if (0 != m_textID)
        {
            textToSet = context.getString(m_textID);
        }
        else if (null != m_text)
        {
            String text = m_text;
            if (m_doubleReturns)
            {
                // For example, a single line break between two lines becomes an empty line between
                // them.
                text = text.replace("\n", "\n\n");
            }
            textToSet = text;
        }
        else
        {
            Log.e(LOGID, "getView() - no text has been setup!");
        }

        if (textToSet != null)
        {
            tv.setText(textToSet);

            /* Scale text to fit width */
            if (m_autosize)
            {
                // The limit is the screen width minus m_sidePadding on each side.
                int max_text_width = new DisplayHelper(tv.getContext()).getScreenWidth() - (m_sidePadding * 2);
                float m_worst_case_font_size = tv.getTextSize();
                TextPaint paint = tv.getPaint();
                float width = paint.measureText(textToSet);
                // Shrinks one pixel at a time from the current size until the text fits or the
                // size reaches 0. For example, text 500 px wide at 40 px with a 400 px limit stops
                // near 32 px, since the measured width scales roughly with size.
                while ((width > max_text_width) && (m_worst_case_font_size > 0))
                {
                    m_worst_case_font_size--;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_worst_case_font_size);
                    // setTextSize updates the TextView's own paint, so measuring through that same
                    // paint sees the new size.
                    width = paint.measureText(textToSet);
                }
                tv.setText(textToSet);
            }
        }

        /* Hide the separator bar if showSepBar was false */
        View iv = v.findViewById(R.id.sepbar);

        // Without a separator, the bar is hidden when the layout has one. With a separator, it is
        // made at least 2 px high, so a height of 0 or 1 becomes 2.
        if (m_showSepBar == false)
        {
            if (iv != null)
            {
                iv.setVisibility(View.GONE);
            }
        }
        else
        {
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            if (params.height < 2)
            {
                params.height = 2;
                iv.setLayoutParams(params);
            }
        }

        return v;
    }
}
