/*
 * Plain bean filled from the login answer through its setters; both fields stay null until set.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.auth;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The token the server hands out on login: the value sent as the Authorization header and its
 * expiry in epoch milliseconds.
 */
public class AuthenticationToken {

    private String authData;

    /**
     * A boxed Long, so a missing expiry stays null rather than becoming zero; anyone comparing it
     * with the clock has to check for null first.
     */
    private Long expiry;

    public String getAuthData() {
        return authData;
    }

    public void setAuthData(String authData) {
        this.authData = authData;
    }

    public Long getExpiry() {
        return expiry;
    }

    public void setExpiry(Long expiry) {
        this.expiry = expiry;
    }

    @Override
    public String toString() {
        // the token itself is left out, so that the trace log does not show it
        return new ToStringBuilder(this).append("expiry", expiry).toString();
    }
}
