/*
 * Two redirect request kinds, each printed by toString as its lower camel-case value.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

public enum  SubscriptionRedirectRequestType {

    SUBSCRIPTIONREDIRECT("subscriptionRedirect"),
    UNSUBSCRIPTIONREDIRECT("unsubscriptionRedirect");

    private String value;

    SubscriptionRedirectRequestType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
