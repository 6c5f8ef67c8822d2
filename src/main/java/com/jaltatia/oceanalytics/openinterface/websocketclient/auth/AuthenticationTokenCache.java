/*
 * Caches one authentication token string per UserCredentials key in an expiring map. A missing or
 * expired key makes the map's loader call restClient.authenticate and store the returned auth
 * data. Each entry expires at the absolute time the token reports, so the next getToken after that
 * authenticates again.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.auth;

import com.jaltatia.oceanalytics.openinterface.websocketclient.RestClient;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringEntryLoader;
import net.jodah.expiringmap.ExpiringMap;
import net.jodah.expiringmap.ExpiringValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationTokenCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationTokenLoader.class);

    private final RestClient restClient;

    /**
     * The loader is an inner class that reads restClient only when it runs, so building the map
     * before the constructor sets that field does no harm.
     */
    private final ExpiringMap<UserCredentials, String> cache = ExpiringMap.builder()
            .expiringEntryLoader(new AuthenticationTokenLoader()).build();

    @Autowired
    public AuthenticationTokenCache(RestClient restClient) {
        this.restClient = restClient;
    }

    public String getToken(UserCredentials credentials) {
        // On a miss this blocks while the loader authenticates, then returns the freshly cached
        // token.
        return cache.get(credentials);
    }

    private class AuthenticationTokenLoader implements ExpiringEntryLoader<UserCredentials, String> {
        @Override
        public ExpiringValue<String> load(UserCredentials key) {
            LOGGER.trace("No valid token found in cache for '{}'", key.getUsername());

            AuthenticationToken authToken = restClient.authenticate(key.getUsername(), key.getPassword());
            Long expireAt = authToken.getExpiry();
            LOGGER.trace("Auth token valid until {} obtained for {}", new Date(expireAt), key.getUsername());

            // The absolute expiry in epoch milliseconds becomes a lifetime counted from now. For
            // example, an expiry 3,600,000 ms ahead gives an entry that lives one hour from
            // creation.
            return new ExpiringValue<>(authToken.getAuthData(),
                    ExpirationPolicy.CREATED, expireAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
    }
}
