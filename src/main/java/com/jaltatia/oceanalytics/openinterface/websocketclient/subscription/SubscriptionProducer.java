/*
 * Turns a subscription into a JSON control message and writes it through the subscription's own
 * RealtimeDataProvider. The three public methods differ only in the type value: the two redirect
 * kinds come from the toString of SubscriptionRedirectRequestType, while pumpup is a fixed
 * literal. All three go through send, which builds the message, serialises it with the injected
 * ObjectMapper and hands the text to the provider.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaltatia.oceanalytics.openinterface.websocketclient.websocket.RealtimeDataProviderException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends the subscribe, unsubscribe and pumpup messages of a subscription over its realtime data
 * provider. Each message is a JSON object carrying its type, the token and the subscription's
 * guid and ids.
 */
@Component
public class SubscriptionProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionProducer.class);

    /**
     * Unlike the two redirect types, this type value is a plain string.
     */
    private static final String PUMPUP = "pumpup";

    private final ObjectMapper objectMapper;

    @Autowired
    public SubscriptionProducer(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void sendSubscribeRequest(String token, Subscription subscription) {
        send(SubscriptionRedirectRequestType.SUBSCRIPTIONREDIRECT.toString(), token, subscription);
    }

    public void sendUnsubscribeRequest(String token, Subscription subscription) {
        send(SubscriptionRedirectRequestType.UNSUBSCRIPTIONREDIRECT.toString(), token, subscription);
    }

    public void sendPumpupRequest(String token, Subscription subscription) {
        send(PUMPUP, token, subscription);
    }

    private void send(String type, String token, Subscription subscription) {
        // LinkedHashMap keeps insertion order, so the JSON fields always come out as type, token,
        // guid, sourceId, producerId, streamType, for example
        // {"type":"pumpup","token":"t","guid":"g",...}.
        Map<String, String> message = new LinkedHashMap<>();
        message.put("type", type);
        // The token travels inside the message body, not as a header.
        message.put("token", token);
        message.put("guid", subscription.getGuid());
        message.put("sourceId", subscription.getSourceId());
        message.put("producerId", subscription.getProducerId());
        message.put("streamType", subscription.getStreamType());
        try {
            LOGGER.trace("Sending '{}' message for producer '{}'", type, subscription.getProducerId());
            // The subscription must already hold its provider, because the message goes only to
            // that provider.
            subscription.getRtdProvider().send(objectMapper.writeValueAsString(message));
        } catch (JsonProcessingException e) {
            // A serialisation failure is rethrown as RealtimeDataProviderException with its cause
            // and the type in the message, so failures on the realtime path reach callers as one
            // exception type.
            throw new RealtimeDataProviderException("Unable to write the '" + type + "' message", e);
        }
    }
}
