// A stand-in for the analytics server, for running and testing the client here: not the real server.
package stub;

import static stub.StubStore.has;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * The REST API: login, sources, producers, dictionaries, dimension data and subscriptions.
 */
@RestController
@RequestMapping("/orca-streams-rest")
public class StubRestController {

    private final StubStore store;

    private final ObjectMapper objectMapper;

    public StubRestController(StubStore store, ObjectMapper objectMapper) {
        this.store = store;
        this.objectMapper = objectMapper;
    }

    @GetMapping("/users/login")
    public ObjectNode login(@RequestParam(required = false) String username, @RequestParam(required = false) String password) {
        Map.Entry<String, Long> token = store.login(username, password);
        if (token == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "Wrong username or password");
        }
        ObjectNode response = objectMapper.createObjectNode();
        response.putObject("token").put("authData", token.getKey()).put("expiry", token.getValue());
        return response;
    }

    @GetMapping("/sources")
    public List<JsonNode> sources() {
        return store.find("sources", source -> true);
    }

    @GetMapping("/sources/{sourceId}")
    public JsonNode source(@PathVariable String sourceId) {
        return store.get("sources", has("sourceId", sourceId), "source");
    }

    @GetMapping("/sources/{sourceId}/producers")
    public List<JsonNode> producers(@PathVariable String sourceId) {
        source(sourceId);
        return store.find("producers", has("sourceId", sourceId));
    }

    @GetMapping("/sources/{sourceId}/producers/{producerId}")
    public JsonNode producer(@PathVariable String sourceId, @PathVariable String producerId) {
        return store.get("producers", has("sourceId", sourceId).and(has("producerId", producerId)), "producer");
    }

    @GetMapping("/sources/{sourceId}/producers/{producerId}/dictionaries")
    public JsonNode dictionary(@PathVariable String sourceId, @PathVariable String producerId, @RequestParam String locale) {
        producer(sourceId, producerId);
        return store.get("dictionaries", has("producerId", producerId).and(has("locale", locale)), "locale");
    }

    @GetMapping("/sources/{sourceId}/producers/Admin_Admin_3.5/dimdata/{name}/dataType/{dataType}")
    public JsonNode dimensionData(@PathVariable String sourceId, @PathVariable String name) {
        return store.get("dimensionData", has("sourceId", sourceId).and(has("name", name)), "source or dimension data");
    }

    @PostMapping("/sources/{sourceId}/producers/{producerId}/subscriptions")
    public ObjectNode subscribe(@PathVariable String sourceId, @PathVariable String producerId, @RequestBody JsonNode request) {
        JsonNode source = source(sourceId);
        JsonNode producer = producer(sourceId, producerId);
        ObjectNode subscription = objectMapper.createObjectNode()
                .put("guid", UUID.randomUUID().toString())
                .put("source", source.path("name").asText())
                .put("sourceId", sourceId)
                .put("producer", producer.path("name").asText())
                .put("producerId", producerId)
                .put("streamType", request.path("streamType").asText())
                .put("transport", request.path("transport").asText())
                .put("endpoint", ServletUriComponentsBuilder.fromCurrentContextPath().scheme("wss")
                        .path(StubRealtimeHandler.PATH).toUriString());
        store.subscriptions().put(subscription.get("guid").asText(), subscription);
        return subscription;
    }

    @GetMapping("/sources/{sourceId}/subscriptions")
    public List<ObjectNode> subscriptions(@PathVariable String sourceId) {
        source(sourceId);
        return store.subscriptions().values().stream().filter(has("sourceId", sourceId)).collect(Collectors.toList());
    }

    @DeleteMapping("/sources/{sourceId}/producers/{producerId}/subscriptions")
    public void unsubscribe(@PathVariable String sourceId, @PathVariable String producerId) {
        if (!store.subscriptions().values().removeIf(has("sourceId", sourceId).and(has("producerId", producerId)))) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "No subscription");
        }
    }
}
