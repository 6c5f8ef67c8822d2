/*
 * Carries a subscribe request: which source and producer, the stream type, tenant, transport and
 * user, and lists of dimension and measure filters. It is a setter-filled bean; the REST test
 * sends one with only sourceId and producerId set, leaving the other strings null.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The body of a subscribe request: what to subscribe to, for whom and how.
 */
public class SubscriptionRequest {

    private String sourceId;

    private String producerId;

    /**
     * Taken from the command's -st option; the test passes SOD and the server's answer shows SoD.
     */
    private String streamType;

    private String tenantId;

    private String transport;

    private String userName;

    /**
     * Each instance gets its own empty filter lists, so a request with no filters carries empty
     * lists rather than null.
     */
    private List<Filter> dimensionFilters = new ArrayList<>();

    /**
     * As with the dimension filters, setMeasureFilters keeps the given list object, so later
     * changes made to that list show up in this request.
     */
    private List<Filter> measureFilters = new ArrayList<>();

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<Filter> getDimensionFilters() {
        return dimensionFilters;
    }

    public void setDimensionFilters(List<Filter> dimensionFilters) {
        this.dimensionFilters = dimensionFilters;
    }

    public List<Filter> getMeasureFilters() {
        return measureFilters;
    }

    public void setMeasureFilters(List<Filter> measureFilters) {
        this.measureFilters = measureFilters;
    }

    @Override
    public String toString() {
        // Nested Filter objects print through their own toString, so each filter appears as
        // Filter[filters=[...],name=...] inside the list.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
