/*
 * Prints each realtime message to standard output until suppress(true) is called; messages that
 * arrive while suppressed are dropped, not kept.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.websocket;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.stereotype.Component;

/**
 * Prints each realtime data message to the console, unless it is suppressed.
 */
@Component
public class ConsoleRealtimeDataHandler implements SuppressibleRealtimeDataHandler {

    /**
     * Starts false, so messages print until something suppresses them. AtomicBoolean makes a
     * change made on a command thread visible at once to the thread that calls handle.
     */
    private final AtomicBoolean suppressed = new AtomicBoolean(false);

    @Override
    public void handle(String message) {
        if (!suppressed.get()) {
            System.out.println(message);
        }
    }

    @Override
    public void suppress(boolean suppressed) {
        this.suppressed.set(suppressed);
    }

    @Override
    public boolean isSuppressed() {
        return suppressed.get();
    }
}
