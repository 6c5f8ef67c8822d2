/*
 * Keeps a concurrent map from producer id to subscription, so callers on different threads can use
 * it. Shutdown flips a flag first and then disconnects the realtime provider of every remaining
 * subscription.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

/**
 * Keeps track of active subscriptions and corresponding producers
 * <p>
 * Maps each producer id to at most one subscription. Once destroy starts, associate and dissociate
 * throw, but reads still work.
 */
@Component
public class SubscriptionManager implements DisposableBean {

    private final ConcurrentMap<String, Subscription> subscriptionByProducer;

    private final AtomicBoolean isDestroying;

    public SubscriptionManager() {
        this.subscriptionByProducer = new ConcurrentHashMap<>();
        this.isDestroying = new AtomicBoolean(false);
    }

    public void associate(String producerId, Subscription subscription) {
        checkState();

        // Any earlier subscription under the same id is overwritten here without being
        // disconnected.
        this.subscriptionByProducer.put(producerId, subscription);
    }

    public Subscription getSubscription(String producerId) {
        return this.subscriptionByProducer.get(producerId);
    }

    public Subscription dissociate(String producerId) {
        checkState();

        // Returns null when the id had no subscription.
        return this.subscriptionByProducer.remove(producerId);
    }

    public Set<String> getAllSubscriptions() {
        // Returns producer ids, not subscriptions, as a live read-only view that reflects later
        // changes.
        return Collections.unmodifiableSet(this.subscriptionByProducer.keySet());
    }

    @Override
    public void destroy() {
        // Set before disconnecting, so associate and dissociate called during cleanup throw.
        isDestroying.set(true);

        // disconnect all leftover subscriptions
        this.subscriptionByProducer.values().forEach(s -> s.getRtdProvider().disconnect());
        // If any disconnect throws, forEach stops and the map is left uncleared.
        this.subscriptionByProducer.clear();
    }

    private void checkState() {
        if (isDestroying.get()) {
            throw new IllegalStateException("Subscription manager shutted down");
        }
    }
}
