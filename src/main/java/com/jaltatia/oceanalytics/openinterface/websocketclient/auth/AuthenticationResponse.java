/*
 * Holds the parsed login answer, a single token reached through getToken; toString prints only the
 * token's own toString, so the logged form shows no more than AuthenticationToken allows.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.auth;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The server's answer to a login request.
 */
public class AuthenticationResponse {

    private AuthenticationToken token;

    public AuthenticationToken getToken() {
        return token;
    }

    public void setToken(AuthenticationToken token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("token", token).toString();
    }
}
