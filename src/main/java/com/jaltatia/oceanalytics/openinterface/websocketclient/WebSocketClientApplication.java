/*
 * Boots the Spring Boot shell application and supplies two shared beans: a RestTemplate with
 * default settings for the REST calls, and the JVM's default SSLContext for the secure
 * connections.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the shell. REST calls and the WebSocket both trust the certificates of the JVM's trust
 * store ({@code javax.net.ssl.trustStore}).
 */
@SpringBootApplication
public class WebSocketClientApplication {

    public static void main(String[] args) {
        SpringApplication.run(WebSocketClientApplication.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public SSLContext sslContext() throws NoSuchAlgorithmException {
        // If no default context can be made, getDefault throws NoSuchAlgorithmException, which
        // fails this bean and so the whole startup.
        return SSLContext.getDefault();
    }
}
