package com.lorvidex.micoach.sensors;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Kinds of sensors a search reports.
 * 
 */
public enum SensorServiceFilter {

	/**
	 * Heart rate monitors (X-CELLs too).
	 */
	HRM,

	/**
	 * X-CELLs.
	 */
	XCELL,

	/**
	 * Speed cells.
	 */
	SPEED_CELL_BTLE,

	/**
	 * FIT SMART watches.
	 */
	BATELLI;

	/**
	 * Filters of a search for the watch.
	 */
	public static final Set<SensorServiceFilter> BATELLI_SET = Collections.unmodifiableSet(EnumSet.of(BATELLI));
}
