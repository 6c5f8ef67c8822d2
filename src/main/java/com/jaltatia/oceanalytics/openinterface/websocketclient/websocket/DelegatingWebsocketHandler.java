/*
 * Receives text frames from a WebSocket session and passes each payload to the handler given
 * through setRtdHandler, which must be set before messages arrive.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.websocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Hands the payload of each text message received on the WebSocket to a {@link RealtimeDataHandler}.
 */
public class DelegatingWebsocketHandler extends TextWebSocketHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DelegatingWebsocketHandler.class);

    private RealtimeDataHandler rtdHandler;

    public void setRtdHandler(RealtimeDataHandler rtdHandler) {
        this.rtdHandler = rtdHandler;
    }

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) {
        // Only text frames reach this method; TextWebSocketHandler answers a binary frame by
        // closing the session.
        rtdHandler.handle(message.getPayload());
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        // The close is only logged. The dropped-link test shows that a new connection is made by
        // the next subscribe command.
        LOGGER.info("WebSocket connection closed: {}", status);
    }
}
