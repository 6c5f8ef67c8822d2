/*
 * Checks that AuthenticationTokenCache gives back the same token for equal usernames and passwords
 * and a different token for other credentials. It also checks that a new token comes once the
 * server's expiry has passed. A stub server, started while the Spring context is built, answers
 * the logins with tokens that live for 1500 ms, and its port is registered for the client to use.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.auth;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltatia.oceanalytics.openinterface.websocketclient.ShellTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Against a stand-in of its own whose tokens live for 1.5 seconds.
 */
@SpringBootTest(properties = "spring.shell.interactive.enabled=false")
class AuthenticationTokenCacheTest {

    @Autowired
    private AuthenticationTokenCache cache;

    @Autowired
    private ObjectFactory<UserCredentials> credentialsFactory;

    @DynamicPropertySource
    static void shortLivedTokens(DynamicPropertyRegistry registry) {
        // The argument sets stub.token-lifetime-ms, which StubStore adds to the login time to give
        // each token's expiry.
        int port = ShellTestSupport.startStub("--stub.token-lifetime-ms=1500");
        registry.add("jaltatia.oceanalytics.stream-server.port", () -> port);
    }

    @Test
    void aTokenIsReusedForEqualCredentialsUntilTheServersExpiry() throws InterruptedException {
        String token = cache.getToken(credentials("analyst", "analyst-pass"));
        assertThat(cache.getToken(credentials("analyst", "analyst-pass"))).isEqualTo(token);
        assertThat(cache.getToken(credentials("supervisor", "supervisor-pass"))).isNotEqualTo(token);

        // 1600 ms is 100 ms past the 1500 ms lifetime, so the first token has expired and the
        // cache must log in again rather than return it.
        Thread.sleep(1600);
        assertThat(cache.getToken(credentials("analyst", "analyst-pass"))).isNotEqualTo(token);
    }

    private UserCredentials credentials(String username, String password) {
        UserCredentials credentials = credentialsFactory.getObject();
        credentials.setUsername(username);
        credentials.setPassword(password);
        return credentials;
    }
}
