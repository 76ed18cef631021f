/*
 * A Runnable that stops a running search of a GoogleLESensorService after a fixed delay.
 * postDelayed schedules it on the service's handler and replaces any pending post of itself, and
 * cancel removes it. When it runs, it checks the service state before stopping anything.
 */
package com.lorvidex.micoach.sensors.service;

import android.os.Handler;

/**
 * Ends a search of the sensor service when its time is up.
 * 
 */
public class GoogleLESensorServiceScanTimeout implements Runnable {

	/**
	 * The service whose search it ends.
	 */
	private final GoogleLESensorService service;

	/**
	 * Time of a search in milliseconds.
	 */
	private final long timeoutInMillis;

	/**
	 * Handler it is posted to, null until posted.
	 */
	private Handler handler;

	/**
	 * Creates the timeout.
	 * 
	 * @param service
	 *            the service whose search it ends
	 * @param timeoutInMillis
	 *            time of a search in milliseconds
	 */
	public GoogleLESensorServiceScanTimeout(final GoogleLESensorService service, final long timeoutInMillis) {
		this.service = service;
		this.timeoutInMillis = timeoutInMillis;
	}

	/**
	 * Posts the timeout; an earlier post of it is dropped.
	 * 
	 * @param handler
	 *            handler of the service's thread
	 */
	public void postDelayed(final Handler handler) {
		// Removes a pending run from the previous handler first, so at most one timeout is
		// pending, even when the handler changes.
		cancel();
		this.handler = handler;
		handler.postDelayed(this, timeoutInMillis);
	}

	/**
	 * Cancels the timeout.
	 */
	public void cancel() {
		// Before the first post there is no handler and nothing to remove.
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void run() {
		// A run that fires after the service was disabled or the search already ended does
		// nothing.
		if (service.isEnabled() && service.isDiscoveryInProgress()) {
			service.stopSearch();
		}
	}
}
