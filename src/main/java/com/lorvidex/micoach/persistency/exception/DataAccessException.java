/*
 * Checked exception for stored data that can't be read or written, carrying a message and, when
 * there is one, the underlying cause.
 */
package com.lorvidex.micoach.persistency.exception;

/**
 * Thrown when stored data can't be read or written.
 */
public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message what failed
     * @param cause the cause, or null
     */
    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
