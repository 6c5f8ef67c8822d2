/*
 * Pairs a filter name with its values, for the dimension and measure filter lists of a
 * SubscriptionRequest.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A named filter of a subscription request and its values.
 */
public class Filter {

    private String name;

    /**
     * Starts empty, so a filter with no values is serialised with an empty list rather than null.
     * The setter keeps the given list object itself.
     */
    private List<String> filters = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getFilters() {
        return filters;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
