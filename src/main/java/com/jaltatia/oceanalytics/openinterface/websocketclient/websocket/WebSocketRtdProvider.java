/*
 * Holds a single WebSocket session to a realtime endpoint, opened through a client that carries
 * the injected SSL context. Incoming messages reach the caller's handler through a
 * DelegatingWebsocketHandler. Connect waits for the handshake, stores the session and restarts a
 * daemon timer that runs a HeartbeatGenerator bound to that session. Send writes under a lock on
 * the session, and disconnect stops heartbeats before closing. As a singleton, the bean keeps only
 * the latest session.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.websocket;

import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.HeartbeatGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;

@Component
@Scope("singleton")
public class WebSocketRtdProvider implements RealtimeDataProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebSocketRtdProvider.class);

    /**
     * Property key that the Tomcat WebSocket client reads to pick up the SSL context from the user
     * properties.
     */
    private static final String SSL_CONTEXT_KEY = "org.apache.tomcat.websocket.SSL_CONTEXT";

    /**
     * Measured in minutes, because connect uses it with TimeUnit.MINUTES.
     */
    private static final int CONNECTION_TIME_LIMIT = 10;

    /**
     * Values are in milliseconds for Timer.scheduleAtFixedRate, so heartbeats run at about 5 s, 13
     * s, 21 s and so on after start.
     */
    public static final int DELAY = 5 * 1000; // 5 seconds

    public static final int PERIOD = 8 * 1000; // 8 seconds

    private final StandardWebSocketClient socket;

    /**
     * Null until the first successful connect; send and isAlive check for this.
     */
    private WebSocketSession session;

    private HeartbeatGenerator heartbeatGenerator;

    private Timer timer;

    /**
     * Ensures at most one heartbeat timer is started or cancelled through startHeartbeat and
     * stopHeartbeat.
     */
    private final AtomicBoolean isHeartbeatOn = new AtomicBoolean(false);

    @Autowired
    public WebSocketRtdProvider(SSLContext sslContext) {
        socket = new StandardWebSocketClient();
        Map<String, Object> userProperties = new HashMap<>();
        userProperties.put(SSL_CONTEXT_KEY, sslContext);
        socket.setUserProperties(userProperties);
    }

    @Override
    public void connect(String endpointUri, RealtimeDataHandler rtdHandler) {
        DelegatingWebsocketHandler webSocketHandler = new DelegatingWebsocketHandler();
        webSocketHandler.setRtdHandler(rtdHandler);
        // The handshake runs asynchronously, and the future completes with the open session.
        ListenableFuture<WebSocketSession> webSessionFuture = socket.doHandshake(webSocketHandler, endpointUri);
        try {
            // Blocks the caller for up to ten minutes while waiting.
            session = webSessionFuture.get(CONNECTION_TIME_LIMIT, TimeUnit.MINUTES);
            // Must follow the assignment above, because the heartbeat generator is handed the
            // session. The heartbeats of an earlier session that dropped are stopped first.
            stopHeartbeat();
            startHeartbeat();
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // On failure the session field keeps its previous value, which may be null or an older
            // session.
            throw new RealtimeDataProviderException("Unable to establish websocket connection", e);
        }
    }

    @Override
    public void startHeartbeat() {
        if (!isHeartbeatOn.get()) {
            // A fresh generator and timer are built on each start because a cancelled Timer cannot
            // schedule tasks again.
            heartbeatGenerator = new HeartbeatGenerator();
            heartbeatGenerator.setSession(session);
            // The daemon thread does not keep the JVM running.
            timer = new Timer(true);
            timer.scheduleAtFixedRate(heartbeatGenerator, DELAY, PERIOD);
            isHeartbeatOn.set(true);
            LOGGER.info("Starting to send heartbeats to the WebSocket.");
        }
    }

    @Override
    public void stopHeartbeat() {
        if (isHeartbeatOn.get()) {
            // Cancelling stops future heartbeat runs; the next start creates a new timer.
            timer.cancel();
            isHeartbeatOn.set(false);
            LOGGER.info("Stopping heartbeats to the WebSocket.");
        }
    }

    @Override
    public void send(String message) {
        if (session == null) {
            throw new RealtimeDataProviderException("Websocket is not connected");
        }
        try {
            // Locking on the session makes concurrent callers of send each write one whole message
            // at a time.
            synchronized (session) {
                session.sendMessage(new TextMessage(message));
            }
        } catch (IOException e) {
            throw new RealtimeDataProviderException("Unable to send message to websocket", e);
        }
    }

    @Override
    public void disconnect() {
        // Does nothing before the first connect. The field is not cleared afterwards, so isAlive
        // depends on isOpen.
        if (session != null) {
            try {
                // Heartbeats are stopped first so the timer does not send on a closing session.
                stopHeartbeat();
                session.close(CloseStatus.NORMAL);
            } catch (IOException e) {
                // A close failure is logged rather than thrown, so callers of disconnect do not
                // see the IOException.
                LOGGER.error("Error while disconnecting the websocket", e);
            }
        }
    }

    @Override
    public boolean isAlive() {
        if (session == null) {
            return false;
        }
        // Returns false once the session is closed, even though the field still holds it.
        return session.isOpen();
    }
}
