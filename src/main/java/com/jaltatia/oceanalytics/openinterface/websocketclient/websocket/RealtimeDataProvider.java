/*
 * Contract for a realtime connection: connect with a handler, send text, disconnect, control
 * heartbeats and check liveness.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.websocket;

public interface RealtimeDataProvider {

    void connect(String endpointUri, RealtimeDataHandler rtdHandler);

    void send(String message);

    void disconnect();

    void startHeartbeat();

    void stopHeartbeat();

    boolean isAlive();
}
