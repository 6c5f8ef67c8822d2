/*
 * Runs as a TimerTask, so a Timer calls run repeatedly on its own thread, and each run writes one
 * JSON heartbeat to the session given through setSession. setSession must come before the first
 * run, because run locks on the session and would fail on null.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.io.IOException;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * Sends a heartbeat message on its WebSocket session each time it runs, so that the server keeps
 * the connection.
 */
public class HeartbeatGenerator extends TimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(HeartbeatGenerator.class);

    private WebSocketSession session;

    public void setSession(WebSocketSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            // serialised on the session, as every other send on it
            synchronized (session) {
                // The message carries the current epoch milliseconds; a clock value of 1234 gives
                // {"type":"heartbeat","time":1234}.
                session.sendMessage(new TextMessage("{\"type\":\"heartbeat\",\"time\":" + System.currentTimeMillis() + "}"));
            }
            LOGGER.trace("Heartbeat sent");
        } catch (IOException e) {
            LOGGER.error("Unable to send heartbeat to the websocket", e);
        }
    }
}
