/*
 * Describes a source by its id, name and description, as the list-sources and get-source commands
 * print it.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A data source configured on the server.
 */
public class Source {

    private String sourceId;

    private String name;

    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Fields appear in name order, which is what list-sources -d prints after a tab:
        // Source[description=Voice and chat queues,name=Contact Center,sourceId=contact-center].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
