/*
 * Callback that receives each incoming realtime message as text, usable as a lambda.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.websocket;

@FunctionalInterface
public interface RealtimeDataHandler {

    void handle(String message);
}
