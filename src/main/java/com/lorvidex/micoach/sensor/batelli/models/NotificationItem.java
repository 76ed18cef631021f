/*
 * An immutable pair of a message kind and its text, both fixed at creation and read through
 * getters, with no null check.
 */
package com.lorvidex.micoach.sensor.batelli.models;

/**
 * A message for a notification bar.
 */
public class NotificationItem {

    private final NotificationType type;
    private final String text;

    /**
     * Creates a message.
     *
     * @param type its kind
     * @param text its text
     */
    public NotificationItem(NotificationType type, String text) {
        this.type = type;
        this.text = text;
    }

    public NotificationType getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
