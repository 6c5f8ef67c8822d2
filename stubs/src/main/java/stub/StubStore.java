// A stand-in for the analytics server, for running and testing the client here: not the real server.
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;

/**
 * The stand-in's state: the data of stub-data.json, the tokens handed out and the subscriptions.
 */
@Component
public class StubStore {

    private final JsonNode data;

    private final long tokenLifetimeMs;

    /** Token to its expiry, in epoch milliseconds. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    /** Guid to subscription. */
    private final Map<String, ObjectNode> subscriptions = new ConcurrentHashMap<>();

    public StubStore(ObjectMapper objectMapper, @Value("${stub.token-lifetime-ms}") long tokenLifetimeMs) throws IOException {
        try (InputStream in = StubStore.class.getResourceAsStream("/stub-data.json")) {
            this.data = objectMapper.readTree(in);
        }
        this.tokenLifetimeMs = tokenLifetimeMs;
    }

    /** Returns a new token and its expiry for a known user with the right password, else null. */
    public Map.Entry<String, Long> login(String username, String password) {
        if (username == null || password == null || !password.equals(data.path("users").path(username).asText(null))) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + tokenLifetimeMs;
        tokens.put(token, expiry);
        return Map.entry(token, expiry);
    }

    public boolean isValidToken(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** The entries of a list in stub-data.json that match. */
    public List<JsonNode> find(String list, Predicate<JsonNode> filter) {
        return StreamSupport.stream(data.path(list).spliterator(), false).filter(filter).collect(Collectors.toList());
    }

    /** The one entry of a list in stub-data.json that matches, else 404. */
    public JsonNode get(String list, Predicate<JsonNode> filter, String what) {
        return find(list, filter).stream().findFirst()
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "Unknown " + what));
    }

    public static Predicate<JsonNode> has(String field, String value) {
        return node -> node.path(field).asText().equals(value);
    }

    public Map<String, ObjectNode> subscriptions() {
        return subscriptions;
    }
}
