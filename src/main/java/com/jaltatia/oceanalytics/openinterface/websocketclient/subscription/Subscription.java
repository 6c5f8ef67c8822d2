/*
 * Extends the server's SubscriptionResponse with the RealtimeDataProvider through which
 * SubscriptionProducer sends this subscription's control messages.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import com.jaltatia.oceanalytics.openinterface.websocketclient.websocket.RealtimeDataProvider;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A subscription made in this client session: what the server accepted, and the realtime data
 * provider its messages go through.
 */
public class Subscription extends SubscriptionResponse {

    private RealtimeDataProvider rtdProvider;

    public RealtimeDataProvider getRtdProvider() {
        return rtdProvider;
    }

    public void setRtdProvider(RealtimeDataProvider rtdProvider) {
        this.rtdProvider = rtdProvider;
    }

    @Override
    public String toString() {
        return new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .setExcludeFieldNames("rtdProvider").toString();
    }
}
