/*
 * Lists the two message kinds a NotificationItem can carry.
 */
package com.lorvidex.micoach.sensor.batelli.models;

/**
 * The kinds of message a notification bar shows.
 */
public enum NotificationType {
    WARNING,
    ERROR
}
