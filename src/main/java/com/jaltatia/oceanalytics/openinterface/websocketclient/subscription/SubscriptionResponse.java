/*
 * Holds a subscription as the server reports it, with its guid, source and producer, stream type,
 * transport and the endpoint the data streams on. Subscription extends it, so every field here is
 * also part of a session subscription and its printed form.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A subscription as the server holds it, with the WebSocket endpoint its data is streamed on.
 */
public class SubscriptionResponse {

    /**
     * Sent by SubscriptionProducer in every subscribe, unsubscribe and pumpup message to identify
     * this subscription.
     */
    private String guid;

    /**
     * Held apart from sourceId, and likewise producer apart from producerId; SubscriptionProducer
     * sends only the id forms.
     */
    private String source;

    private String sourceId;

    private String producer;

    private String producerId;

    private String streamType;

    private String transport;

    private String endpoint;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getProducerId() {
        return producerId;
    }

    public void setProducerId(String producerId) {
        this.producerId = producerId;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String toString() {
        // Fields print in name order, so the text starts with endpoint=..., followed by guid and
        // the producer fields.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
