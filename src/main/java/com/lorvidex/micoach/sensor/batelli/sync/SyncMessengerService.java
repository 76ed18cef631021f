package com.lorvidex.micoach.sensor.batelli.sync;

import android.os.Message;

/**
 * A service that takes its clients' messages through a {@link SyncServiceHandler} and answers
 * them with message codes.
 */
public interface SyncMessengerService {

    /**
     * Handles a client's message.
     *
     * @param msg the message
     * @return true when no more is to be done with it
     */
    boolean doHandle(Message msg);

    /**
     * Called with each message that {@link #doHandle(Message)} left.
     *
     * @param msg the message
     */
    void messageNotHandled(Message msg);

    /**
     * Sends a message to the clients.
     *
     * @param message the message
     */
    void sendMessageToClients(Message message);

    /**
     * Stops the service.
     */
    void stopService();
}
