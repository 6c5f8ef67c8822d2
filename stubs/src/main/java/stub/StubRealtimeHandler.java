// A stand-in for the analytics server, for running and testing the client here: not the real server.
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * The realtime WebSocket. A subscribe message ("subscriptionRedirect") with a valid token for a
 * stored subscription starts a stream of data messages on the session, "pumpup" sends the current
 * values at once, "unsubscriptionRedirect" stops the stream, and heartbeats are taken as they come.
 */
@Component
public class StubRealtimeHandler extends TextWebSocketHandler {

    public static final String PATH = "/realtime";

    private static final Logger LOGGER = LoggerFactory.getLogger(StubRealtimeHandler.class);

    private final StubStore store;

    private final ObjectMapper objectMapper;

    private final long dataPeriodMs;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /** Session id and guid to the stream of that subscription on that session. */
    private final Map<String, ScheduledFuture<?>> streams = new ConcurrentHashMap<>();

    public StubRealtimeHandler(StubStore store, ObjectMapper objectMapper, @Value("${stub.data-period-ms}") long dataPeriodMs) {
        this.store = store;
        this.objectMapper = objectMapper;
        this.dataPeriodMs = dataPeriodMs;
    }

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws IOException {
        JsonNode request = objectMapper.readTree(message.getPayload());
        String type = request.path("type").asText();
        if ("heartbeat".equals(type)) {
            LOGGER.info("Heartbeat from {}", session.getId());
            return;
        }
        ObjectNode subscription = store.subscriptions().get(request.path("guid").asText());
        if (!store.isValidToken(request.path("token").asText(null)) || subscription == null) {
            send(session, objectMapper.createObjectNode().put("type", "error")
                    .put("message", "Invalid token or unknown subscription for '" + type + "'"));
            return;
        }
        String key = session.getId() + "/" + subscription.get("guid").asText();
        switch (type) {
            case "subscriptionRedirect":
                streams.computeIfAbsent(key, k -> scheduler.scheduleAtFixedRate(
                        () -> sendData(session, subscription), 0, dataPeriodMs, TimeUnit.MILLISECONDS));
                break;
            case "pumpup":
                sendData(session, subscription);
                break;
            case "unsubscriptionRedirect":
                stop(key);
                break;
            default:
                send(session, objectMapper.createObjectNode().put("type", "error").put("message", "Unknown message type '" + type + "'"));
        }
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        streams.keySet().stream().filter(key -> key.startsWith(session.getId() + "/")).forEach(this::stop);
    }

    private void stop(String key) {
        ScheduledFuture<?> stream = streams.remove(key);
        if (stream != null) {
            stream.cancel(false);
        }
    }

    /** A value for each of the producer's measures, drawn anew for every message. */
    private void sendData(WebSocketSession session, ObjectNode subscription) {
        String producerId = subscription.get("producerId").asText();
        ObjectNode data = objectMapper.createObjectNode()
                .put("type", "data")
                .put("producerId", producerId)
                .put("streamType", subscription.get("streamType").asText())
                .put("time", System.currentTimeMillis());
        ObjectNode values = data.putObject("values");
        store.get("producers", StubStore.has("producerId", producerId), "producer").path("measures")
                .forEach(measure -> values.put(measure.asText(), ThreadLocalRandom.current().nextInt(100)));
        send(session, data);
    }

    private void send(WebSocketSession session, ObjectNode message) {
        try {
            synchronized (session) {
                session.sendMessage(new TextMessage(message.toString()));
            }
        } catch (IOException | IllegalStateException e) {
            LOGGER.warn("Unable to send to {}: {}", session.getId(), e.getMessage());
        }
    }
}
