/*
 * Unchecked exception, carrying only a message, that RestClient throws when a server request
 * fails.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient;

public class RestClientException extends RuntimeException {

    private static final long serialVersionUID = -6656706422363013716L;

    public RestClientException(String message) {
        super(message);
    }
}
