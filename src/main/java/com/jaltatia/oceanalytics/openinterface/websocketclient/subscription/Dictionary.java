/*
 * Data holder for one producer's labels in one locale, filled through setters and printed by
 * reflection.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The labels of a producer's measures in one locale.
 */
public class Dictionary {

    private String producerId;

    private String locale;

    private String description;

    /**
     * Keyed by entry name with the label as value. Unlike the list fields of the sibling classes,
     * it is null until setEntries is called.
     */
    private Map<String, String> entries;

    public String getProducerId() {
        return producerId;
    }

    public void setProducerId(String producerId) {
        this.producerId = producerId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, String> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        // Lists every field, the whole entries map included, with fields in name order:
        // Dictionary[description=...,entries={...},locale=...,producerId=...].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
