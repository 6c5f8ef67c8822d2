/*
 * Wraps the server's REST API in one Spring component: each public method builds an HTTPS URL from
 * the configured host and port, runs one RestTemplate call and maps the JSON reply to a model
 * object. A caller first calls authenticate with credentials to get an AuthenticationToken. Every
 * other method takes a String authToken that is sent as the Authorization header; the class itself
 * stores no token or session. Sources, producers, dictionaries and dimension data are read with
 * GET, and a subscription is created with POST and removed with DELETE on the same producer path.
 * Failures are logged and rethrown as the unchecked RestClientException, which most methods do
 * only for HTTP 4xx. The only state shared between calls is the host, the port and the injected
 * RestTemplate.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient;

import com.jaltatia.oceanalytics.openinterface.websocketclient.auth.AuthenticationResponse;
import com.jaltatia.oceanalytics.openinterface.websocketclient.auth.AuthenticationToken;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Dictionary;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.DimensionData;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Producer;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Source;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionRequest;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.client.UnknownHttpStatusCodeException;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The component which is responsible for communicating with REST API Rest Server running on OC side (either Ocean Analytics of Ocean Optimizer server)
 * <p>
 * Component expects 2 constructor configuration parameters:
 * - rest server hostname (can be set using property {@code jaltatia.oceanalytics.stream-server.hostname})
 * - rest server port (can be set using property {@code jaltatia.oceanalytics.stream-server.port})
 * <p>
 * Component provides ability to:
 * - authenticate user within OC server by provided credentials
 * - retrieve access authentication token
 * - get list of the available sources
 * - get the list of producers according to the provided {@code sourceId}
 * - performing subscription for the real time event/data streams
 * - get the list of active subscriptions according to the provided {@code sourceId}
 * - performing unsubscription from the real time data streams
 *
 */
@Component
public class RestClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestClient.class);

    /**
     * Shared SLF4J pattern for tracing every reply; the {} placeholder receives the response
     * object or ResponseEntity, so its toString decides what appears in the trace log.
     */
    private static final String LOG_RECEIVE_RESPONSE = "Received response <- {}";

    /**
     * Fallback host used by the constructor when the configured hostname is null, empty or only
     * whitespace.
     */
    private static final String DEFAULT_HOST = "localhost";

    private static final int DEFAULT_PORT = 8443;

    /**
     * Upper bound of a TCP port; the constructor accepts 0 through this value inclusive.
     */
    private static final int MAX_PORT_VALUE = 65535;

    /**
     * Every request goes over HTTPS; getHttpUrl offers no plain HTTP option.
     */
    private static final String SCHEME_HTTPS = "https";

    private static final String PS_DOMAIN = "orca-streams-rest";

    /**
     * Appended with path() rather than pathSegment(), so the leading slash is kept and the login
     * URL becomes /orca-streams-rest/users/login.
     */
    private static final String P_LOGIN = "/users/login";

    private static final String QP_USERNAME = "username";

    private static final String QP_PASSWORD = "password";

    private static final String PS_SOURCES = "sources";

    private static final String PS_PRODUCERS = "producers";

    private static final String PS_SUBSCRIPTIONS = "subscriptions";

    private static final String PS_DICTIONARIES = "dictionaries";

    /**
     * Fixed producer segment used only by getDimensionData, in place of a caller-supplied producer
     * id.
     */
    private static final String PS_ADMIN_DATA = "Admin_Admin_3.5";

    private static final String PS_DIM_DATA = "dimdata";

    private static final String PS_DATA_TYPE = "dataType";

    /**
     * Normalised once in the constructor and never changed, so every URL of this instance points
     * at the same server.
     */
    private final String hostname;

    private final Integer port;

    /**
     * Injected RestTemplate shared by all calls; its converters turn the JSON replies into the
     * model classes, and with the default error handler non-2xx replies surface as the
     * HttpClientErrorException and HttpServerErrorException caught below.
     */
    final private RestTemplate restTemplate;

    @Autowired
    public RestClient(RestTemplate restTemplate,
                      @Value("${jaltatia.oceanalytics.stream-server.hostname:localhost}") String hostname,
                      @Value("${jaltatia.oceanalytics.stream-server.port:8443}") Integer port) {
        this.restTemplate = restTemplate;

        this.hostname = StringUtils.isBlank(hostname) ? DEFAULT_HOST : hostname;

        this.port = port == null || port < 0 || port > MAX_PORT_VALUE ? DEFAULT_PORT : port;
    }

    /**
     * Performs user login according to the provided {@code username} and {@code password}
     *
     * @return {@code AuthenticationToken} instance, which is required for accessing protected request
     * @throws RestClientException instance in case when failed login attempt
     */
    public AuthenticationToken authenticate(String username, String password) {
        URI url = getHttpUrl().pathSegment(PS_DOMAIN)
                .path(P_LOGIN)
                .queryParam(QP_USERNAME, "{username}")
                .queryParam(QP_PASSWORD, "{password}").encode().buildAndExpand(username, password).toUri();
        // the same url without the password, safe for logging
        String loggableUrl = getHttpUrl().pathSegment(PS_DOMAIN)
                .path(P_LOGIN)
                .queryParam(QP_USERNAME, username).toUriString();

        try {
            LOGGER.trace("Executing GET request -> {}", loggableUrl);
            // A single GET with the credentials in the query string; no Authorization header is
            // sent because the token does not exist yet.
            AuthenticationResponse response = restTemplate.getForObject(url, AuthenticationResponse.class);

            LOGGER.trace(LOG_RECEIVE_RESPONSE, response);
            // A reply without a body gives a null response, which orElseThrow turns into a plain
            // Exception so it takes the same failure path as an HTTP or connection error; a
            // non-null response returns whatever getToken holds.
            return Optional.ofNullable(response).orElseThrow(Exception::new).getToken();
        } catch (Exception e) {
            LOGGER.error("Authentication failed", e);
            // Every failure ends here, including 4xx, 5xx, I/O errors and an empty body. The cause
            // is only logged and is not chained into the RestClientException, whose message names
            // the user but not the password.
            throw new RestClientException("Authentication request for '" + username + "' ends up with failure");
        }
    }

    /**
     * Performs sources retrieval from OC
     *
     * @param authToken - the authentication token which will be provided as header into each secured request
     * @return the list of {@code Source} instances retrieved from OC
     * @throws RestClientException instance in case when failed source retrieval attempt
     */
    public List<Source> getSources(String authToken) {
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .query("tenant=0")
                .query("locale=en")
                .toUriString();

        // The token string is placed in the Authorization header unchanged, with no scheme prefix
        // added, so the caller must pass it in whatever form the server expects; JSON is declared
        // both as content type and as accepted type.
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing GET request -> {}", url);
            // The anonymous ParameterizedTypeReference subclass keeps the generic type
            // List<Source> at runtime, so the JSON array is converted into Source objects instead
            // of raw maps.
            ResponseEntity<List<Source>> responseEntity =
                    restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<List<Source>>() {
                    });

            LOGGER.trace(LOG_RECEIVE_RESPONSE, responseEntity);
            // A 2xx reply with no body yields a new empty ArrayList rather than null, so callers
            // can iterate the result without a null check.
            if (responseEntity.getBody() != null) {
                return responseEntity.getBody();
            }
            return new ArrayList<>();
        } catch (HttpClientErrorException e) {
            // Only 4xx errors are translated; 5xx replies and connection failures escape to the
            // caller as Spring's own exceptions.
            LOGGER.error("Unable to retrieve a list of sources", e);
            throw new RestClientException("Unable to retrieve a list of sources");
        }
    }

    /**
     * Reads one source by id from .../sources/{sourceId}?tenant=0&locale=en with the same headers
     * and error handling as getSources.
     */
    public Source getSource(String authToken, String sourceId) {
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(sourceId)
                .query("tenant=0")
                .query("locale=en")
                .toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing GET request -> {}", url);
            ResponseEntity<Source> responseEntity =
                    restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<Source>() {
                    });

            LOGGER.trace(LOG_RECEIVE_RESPONSE, responseEntity);
            if (responseEntity.getBody() != null) {
                return responseEntity.getBody();
            }
            // An empty body gives a freshly constructed Source, so the caller gets a non-null
            // object but cannot tell it from a real one by the return value alone.
            return new Source();
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to retrieve a list of sources", e);
            throw new RestClientException("Unable to retrieve a list of sources");
        }
    }

    /**
     * Performs producers retrieval from OC
     *
     * @param authToken - the authentication token which will be provided as header into each secured request
     * @return the list of {@code Producer} instances retrieved from OC
     * @throws RestClientException instance in case when failed producers retrieval attempt
     */
    public List<Producer> getProducers(String authToken, String sourceId) {
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(sourceId)
                .pathSegment(PS_PRODUCERS)
                .query("tenant=0")
                .query("locale=en")
                .toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing GET request -> {}", url);
            ResponseEntity<List<Producer>> responseEntity =
                    restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<List<Producer>>() {
                    });

            LOGGER.trace(LOG_RECEIVE_RESPONSE, responseEntity);
            if (responseEntity.getBody() != null) {
                return responseEntity.getBody();
            }
            // Same empty-body rule as getSources: an empty list, never null.
            return new ArrayList<>();
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to retrieve a list of producers", e);
            throw new RestClientException("Unable to retrieve a list of producers");
        }
    }

    /**
     * Reads one producer from .../sources/{sourceId}/producers/{producerId}?tenant=0&locale=en and
     * returns a new Producer when the body is empty.
     */
    public Producer getProducer(String authToken, String sourceId, String producerId) {
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(sourceId)
                .pathSegment(PS_PRODUCERS)
                .pathSegment(producerId)
                .query("tenant=0")
                .query("locale=en")
                .toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing GET request -> {}", url);
            ResponseEntity<Producer> responseEntity =
                    restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<Producer>() {
                    });

            LOGGER.trace(LOG_RECEIVE_RESPONSE, responseEntity);
            if (responseEntity.getBody() != null) {
                return responseEntity.getBody();
            }
            return new Producer();
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to retrieve a list of producers", e);
            throw new RestClientException("Unable to retrieve a list of producers");
        }
    }

    /**
     * Performs dictionary retrieval from OC
     *
     * @param authToken - the authentication token which will be provided as header into each secured request
     * @return the {@code Dictionary} instance retrieved from OC
     * @throws RestClientException instance in case when failed dictionary retrieval attempt
     */
    public Dictionary getDictionary(String authToken, String sourceId, String producerId, String locale) {
        // The path goes one level below the producer, to .../producers/{producerId}/dictionaries;
        // queryParam adds the caller's locale, so locale "de" gives ?tenant=0&locale=de.
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(sourceId)
                .pathSegment(PS_PRODUCERS)
                .pathSegment(producerId)
                .pathSegment(PS_DICTIONARIES)
                .query("tenant=0")
                .queryParam("locale", locale)
                .toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing GET request -> {}", url);
            ResponseEntity<Dictionary> responseEntity =
                    restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<Dictionary>() {
                    });

            LOGGER.trace(LOG_RECEIVE_RESPONSE, responseEntity);
            if (responseEntity.getBody() != null) {
                return responseEntity.getBody();
            }
            // An empty body gives a new Dictionary rather than null.
            return new Dictionary();
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to retrieve the dictionary ", e);
            throw new RestClientException("Unable to retrieve the dictionary.");
        }
    }

    /**
     * Dimension data always comes from the fixed Admin_Admin_3.5 producer, and dimensionDataName
     * is used twice; with sourceId s1 and name Region the URL is
     * .../sources/s1/producers/Admin_Admin_3.5/dimdata/Region/dataType/Region?tenant=0, with no
     * locale parameter.
     */
    public DimensionData getDimensionData(String authToken, String sourceId, String dimensionDataName) {
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(sourceId)
                .pathSegment(PS_PRODUCERS)
                .pathSegment(PS_ADMIN_DATA)
                .pathSegment(PS_DIM_DATA)
                .pathSegment(dimensionDataName)
                .pathSegment(PS_DATA_TYPE)
                .pathSegment(dimensionDataName)
                .query("tenant=0")
                .toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing GET request -> {}", url);
            ResponseEntity<DimensionData> responseEntity =
                    restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<DimensionData>() {
                    });

            LOGGER.trace(LOG_RECEIVE_RESPONSE, responseEntity);
            if (responseEntity.getBody() != null) {
                return responseEntity.getBody();
            }
            // An empty body yields a new DimensionData; only 4xx errors are turned into
            // RestClientException.
            return new DimensionData();
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to retrieve the dimension data ", e);
            throw new RestClientException("Unable to retrieve the dimension data.");
        }
    }

    /**
     * Performs subscription (combination of source + producer) to OC realtime data
     *
     * @param authToken - the authentication token which will be provided as header into each secured request
     * @param request   - the source request info which contains the information about sourceId + producerId. According
     *                  to the combination restServer will subscribes for appropriate realtime date from OC
     * @return the {@code SubscriptionResponse} instance which contains the information about restServer decision for the incoming subscription request
     * @throws RestClientException instance in case when failed subscription attempt
     */
    public SubscriptionResponse subscribeForRealtimeData(String authToken, SubscriptionRequest request) {
        // The subscription URL takes sourceId and producerId from the request object and carries
        // no query parameters; the request itself is sent as the JSON body.
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(request.getSourceId())
                .pathSegment(PS_PRODUCERS)
                .pathSegment(request.getProducerId())
                .pathSegment(PS_SUBSCRIPTIONS)
                .toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing POST request -> {}", url);
            // postForObject returns null when the reply has no body, and that null is passed
            // straight back, unlike the GET methods, which substitute an empty object.
            SubscriptionResponse response = restTemplate.postForObject(url, new HttpEntity<>(request, headers), SubscriptionResponse.class);
            LOGGER.trace(LOG_RECEIVE_RESPONSE, response);
            return response;
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to perform subscription:", e);
            // A 404 is reported with a message naming both ids; any other 4xx passes the server's
            // response body through as the message.
            if (HttpStatus.NOT_FOUND.equals(e.getStatusCode())) {
                throw new RestClientException("Unable to perform subscription: either sourceId '" + request.getSourceId() + "' either producerId '"
                        + request.getProducerId() + "' of both are invalid");
            }
            throw new RestClientException("Unable to perform subscription: " + e.getResponseBodyAsString());
        } catch (HttpServerErrorException | UnknownHttpStatusCodeException e) {
            // Unlike the GET methods, this also converts 5xx and non-standard status codes, again
            // carrying the server's response body text; I/O failures still escape as Spring
            // exceptions.
            LOGGER.error("Unable to perform subscription ", e);
            throw new RestClientException("Unable to perform subscription: " + e.getResponseBodyAsString());
        }
    }

    /**
     * Performs subscriptions retrieval from OC
     *
     * @param authToken - the authentication token which will be provided as header into each secured request
     * @return the list of {@code SubscriptionResponse} instances retrieved from OC
     * @throws RestClientException instance in case when failed subscriptions retrieval attempt
     */
    public List<SubscriptionResponse> getListOfSubscriptions(String authToken, String sourceId) {
        // Lists subscriptions per source, not per producer:
        // .../sources/{sourceId}/subscriptions?tenant=0.
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(sourceId)
                .pathSegment(PS_SUBSCRIPTIONS)
                .query("tenant=0")
                .toUriString();

        // Only Authorization and Accept are set here; the GET has no body, so no content type is
        // declared.
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing GET request -> {}", url);
            ResponseEntity<List<SubscriptionResponse>> responseEntity = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers),
                    new ParameterizedTypeReference<List<SubscriptionResponse>>() {
                    });

            LOGGER.trace(LOG_RECEIVE_RESPONSE, responseEntity);
            // An empty body gives an empty list, never null.
            if (responseEntity.getBody() != null) {
                return responseEntity.getBody();
            }
            return new ArrayList<>();
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to retrieve a list of subscriptions", e);
            throw new RestClientException("Unable to retrieve a list of subscriptions");
        }
    }

    /**
     * Performs unsubscription (combination of source + producer) from the OC realtime data streams
     *
     * @param authToken  - the authentication token which will be provided as header into each secured request
     * @param sourceId   - the source identifier
     * @param producerId - the producer identifier, which should be unsubscribed
     * @throws RestClientException instance in case when failed unsubscription attempt
     */
    public void unsubscribeFromRealtimeData(String authToken, String sourceId, String producerId) {
        // Targets the same path used by subscribeForRealtimeData, so a subscription is removed by
        // sending DELETE to the URL it was created with.
        String url = getHttpUrl().pathSegment(PS_DOMAIN)
                .pathSegment(PS_SOURCES)
                .pathSegment(sourceId)
                .pathSegment(PS_PRODUCERS)
                .pathSegment(producerId)
                .pathSegment(PS_SUBSCRIPTIONS)
                .toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, authToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        try {
            LOGGER.trace("Executing DELETE request -> {}", url);
            // The Void type reference discards any reply body; a 2xx status is all that counts as
            // success, and the method returns nothing.
            restTemplate.exchange(url, HttpMethod.DELETE, new HttpEntity<>(headers), new ParameterizedTypeReference<Void>() {
            });
        } catch (HttpClientErrorException e) {
            LOGGER.error("Unable to perform unsubscription", e);
            // Every 4xx, whatever its status, produces this message naming both ids; 5xx and
            // connection errors are not caught here.
            throw new RestClientException("Unable to perform unsubscription: either sourceId '" + sourceId + "' either producerId '"
                        + producerId + "' of both are invalid");
        }
    }

    /**
     * Creates the base template for further http(s) requests
     *
     * @return the {@code UriComponentsBuilder} instance with predefined parameters
     *          (scheme, hostname, port).
     */
    private UriComponentsBuilder getHttpUrl() {
        // A fresh builder is created on each call because UriComponentsBuilder is mutable; reusing
        // one would pile the path segments and query parameters of successive requests onto the
        // same URL.
        return UriComponentsBuilder.newInstance()
                .scheme(SCHEME_HTTPS)
                .host(hostname)
                .port(port);
    }

}
