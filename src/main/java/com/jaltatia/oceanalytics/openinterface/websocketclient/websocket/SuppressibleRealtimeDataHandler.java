package com.jaltatia.oceanalytics.openinterface.websocketclient.websocket;

/**
 * Allows to temporarily suppress messages processing
 */
public interface SuppressibleRealtimeDataHandler extends RealtimeDataHandler {

    /**
     * True pauses message processing and false resumes it.
     */
    void suppress(boolean suppressed);

    boolean isSuppressed();
}
