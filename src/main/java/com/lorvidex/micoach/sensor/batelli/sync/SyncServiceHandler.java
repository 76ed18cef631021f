/*
 * Runs on the given looper and passes each message to the service's doHandle, calling
 * messageNotHandled when that returns false.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the clients' messages to a {@link SyncMessengerService} on the service's looper. It holds
 * the service weakly, so a message left after the service is gone is dropped.
 */
public class SyncServiceHandler extends Handler {

    private final WeakReference<SyncMessengerService> service;

    /**
     * Creates the handler.
     *
     * @param looper the looper the messages are handled on
     * @param service the service
     */
    public SyncServiceHandler(Looper looper, SyncMessengerService service) {
        super(looper);
        // The weak reference means a queued message doesn't keep a destroyed service from being
        // collected.
        this.service = new WeakReference<SyncMessengerService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        SyncMessengerService syncMessengerService = service.get();
        // Once the service has been collected, its messages are dropped silently.
        if (syncMessengerService != null && !syncMessengerService.doHandle(msg)) {
            syncMessengerService.messageNotHandled(msg);
        }
    }
}
