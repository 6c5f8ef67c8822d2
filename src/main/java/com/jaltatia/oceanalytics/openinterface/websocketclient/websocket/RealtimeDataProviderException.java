/*
 * Unchecked exception for realtime provider failures, built with or without an underlying cause,
 * so callers need not declare it.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.websocket;

public class RealtimeDataProviderException extends RuntimeException {

    private static final long serialVersionUID = 7853139727918469579L;

    public RealtimeDataProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public RealtimeDataProviderException(String message) {
        super(message);
    }
}
