/*
 * Shrinks its text after each layout so that the text, measured with the view's own paint, fits on
 * one line between the compound paddings.
 */
package com.lorvidex.micoach.client.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view whose text shrinks to fit its width on one line.
 */
public class ShrinkableTextView extends TextView {

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public ShrinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float textWidth = getPaint().measureText(getText().toString());
        if (available > 0 && textWidth > available) {
            // Scales the size by the ratio of free width to needed width: with 200 px free and 250
            // px of text, 20 px becomes 16 px. It only ever shrinks.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * available / textWidth);
        }
    }
}
