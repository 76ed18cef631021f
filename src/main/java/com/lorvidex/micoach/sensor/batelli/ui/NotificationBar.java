/*
 * Bar inflated from a layout that holds one padded TextView, added in the constructor.
 * setNotificationItem picks a background and text colour pair from the item's type, sets the text
 * and shows the bar.
 */
package com.lorvidex.micoach.sensor.batelli.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensor.batelli.models.NotificationItem;
import com.lorvidex.micoach.sensor.batelli.models.NotificationType;

/**
 * A bar that shows one message, coloured by its kind: a warning or an error.
 */
public class NotificationBar extends LinearLayout {

    private final TextView textView;

    /**
     * Creates the bar from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.notification_bar_padding);
        textView.setPadding(padding, padding, padding, padding);
        // Full width and only as tall as the text, so the bar grows with the message.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a message; the bar becomes visible.
     *
     * @param notificationItem the message
     */
    public void setNotificationItem(NotificationItem notificationItem) {
        // Only ERROR gets the error colours; every other type falls through to the warning pair.
        boolean error = notificationItem.getType() == NotificationType.ERROR;
        setBackgroundColor(getResources().getColor(error ? R.color.notification_error : R.color.notification_warning));
        textView.setTextColor(getResources().getColor(error ? R.color.notification_error_text
                : R.color.notification_warning_text));
        textView.setText(notificationItem.getText());
        // Nothing in this class hides the bar again, so a caller that wants it gone sets the
        // visibility itself.
        setVisibility(VISIBLE);
    }
}
