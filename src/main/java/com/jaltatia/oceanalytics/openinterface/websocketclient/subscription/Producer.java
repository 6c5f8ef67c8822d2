/*
 * Describes one producer of a source by its id, its owning sourceId, its name and the ids of the
 * measures it streams; it is filled through setters and printed by reflection.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A producer of realtime data within a source, with the measures it streams.
 */
public class Producer {

    private String producerId;

    /**
     * Ties the producer to its Source; the tests show that one producer id is found under one
     * source only.
     */
    private String sourceId;

    private String name;

    /**
     * Starts empty and is replaced whole by setMeasures, which keeps the given list object itself.
     */
    private List<String> measures = new ArrayList<>();

    public String getProducerId() {
        return producerId;
    }

    public void setProducerId(String producerId) {
        this.producerId = producerId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMeasures() {
        return measures;
    }

    public void setMeasures(List<String> measures) {
        this.measures = measures;
    }

    @Override
    public String toString() {
        // Fields print in name order, for example
        // Producer[measures=[...],name=...,producerId=queue-stats,sourceId=contact-center].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
