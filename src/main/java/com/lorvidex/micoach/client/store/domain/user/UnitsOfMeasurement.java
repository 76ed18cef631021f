/*
 * Two unit systems; UserProfile starts its distance unit at METRIC.
 */
package com.lorvidex.micoach.client.store.domain.user;

/**
 * The user's units: metric (km, kg, cm) or imperial (miles, lb, ft and in).
 */
public enum UnitsOfMeasurement {
    METRIC,
    IMPERIAL
}
