/*
 * Pairs a dimension name with the list of its values; in the get-dimension-data test that list
 * prints as [Claims, Orders].
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The values of one dimension of a source.
 */
public class DimensionData {

    private String name;

    /**
     * Starts empty, so getDimensions returns null only after setDimensions(null). The setter keeps
     * the passed list itself, not a copy.
     */
    private List<String> dimensions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<String> dimensions) {
        this.dimensions = dimensions;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
