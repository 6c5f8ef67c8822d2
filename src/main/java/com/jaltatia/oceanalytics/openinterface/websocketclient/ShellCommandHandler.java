/*
 * Spring Shell commands that query a remote REST service for sources, producers, dictionaries,
 * dimension data and subscriptions, and that start, stop and pump realtime data subscriptions.
 * Each command that talks to the server first turns the typed username and password into a token
 * through obtainAuthToken, then calls the RestClient and prints the result through printMessage or
 * printError. The subscribe command registers over REST and opens the shared RealtimeDataProvider
 * connection if it is not already alive. It then stores the Subscription in the
 * SubscriptionManager keyed by producer id and sends a subscribe message through the
 * SubscriptionProducer. The unsubscribe, pumpup and resume commands, and the session half of
 * list-subscriptions, read that manager state, so they only see subscriptions created by an
 * earlier subscribe in the same process. While a stream is shown, the handler's suppression is
 * lifted and the shell thread blocks on standard input until the user types something.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient;

import com.jaltatia.oceanalytics.openinterface.websocketclient.auth.AuthenticationTokenCache;
import com.jaltatia.oceanalytics.openinterface.websocketclient.auth.UserCredentials;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Dictionary;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.DimensionData;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Filter;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Producer;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Source;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.StreamType;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.Subscription;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionManager;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionProducer;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionRequest;
import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionResponse;
import com.jaltatia.oceanalytics.openinterface.websocketclient.websocket.RealtimeDataProvider;
import com.jaltatia.oceanalytics.openinterface.websocketclient.websocket.RealtimeDataProviderException;
import com.jaltatia.oceanalytics.openinterface.websocketclient.websocket.SuppressibleRealtimeDataHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.standard.ShellComponent;
import org.springframework.shell.standard.ShellMethod;
import org.springframework.shell.standard.ShellOption;

/**
 * {@link ShellCommandHandler} is a command-line driven shell that handles requests.
 *
 */
@ShellComponent
public class ShellCommandHandler {
    /**
     * Receives the detail of caught exceptions, while the console gets at most a short message on
     * the error stream.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ShellCommandHandler.class);
    /**
     * Printed by subscribe and resume just before they block on inputScanner; the text tells the
     * user how to leave the stream view and get back to the prompt.
     */
    private static final String ANNOUNCEMENT = "You are about to get realtime data from Jaltatia Analytics. "
                                               + "Type something and press ENTER to return to prompt.";

    /**
     * Handles listing, fetching, subscribing and unsubscribing; every call takes the token from
     * obtainAuthToken as its first argument.
     */
    private final RestClient restClient;
    /**
     * Supplies the UserCredentials object that obtainAuthToken fills with the typed username and
     * password before asking the token cache.
     */
    private final ObjectFactory<UserCredentials> credentialsFactory;
    /**
     * Turns filled credentials into a token string; every server-facing command reaches it only
     * through obtainAuthToken.
     */
    private final AuthenticationTokenCache authTokenCache;
    /**
     * Session-local registry of subscriptions keyed by producer id; subscribe adds entries,
     * unsubscribe removes them, and list-subscriptions, pumpup and resume read them.
     */
    private final SubscriptionManager manager;
    /**
     * Sends the subscribe, unsubscribe and pumpup messages for a stored Subscription, each with a
     * freshly obtained token.
     */
    private final SubscriptionProducer producer;
    /**
     * Passed to the provider on connect; suppress(false) is set only while subscribe or resume
     * waits for input, and suppress(true) is restored once input arrives.
     */
    private final SuppressibleRealtimeDataHandler rtdHandler;
    /**
     * One provider shared by all subscriptions: subscribe connects it only when it is not alive,
     * and unsubscribe disconnects it when the last subscription is removed.
     */
    private final RealtimeDataProvider rtdProvider;
    /**
     * Bound to System.out in the constructor rather than injected, so output cannot be redirected
     * through Spring.
     */
    private final OutputStream outputStream;
    private final OutputStream errStream;
    /**
     * Wraps System.in; subscribe and resume both read from this single scanner on the shell
     * thread.
     */
    private final Scanner inputScanner;

    /**
     * Spring injects the collaborators; the console streams and the input scanner are bound here
     * to the process's standard streams rather than taken as parameters.
     */
    @Autowired
    public ShellCommandHandler(final RestClient restClient,
                               final ObjectFactory<UserCredentials> credentialsFactory,
                               final AuthenticationTokenCache authTokenCache,
                               final SubscriptionManager manager,
                               final SuppressibleRealtimeDataHandler rtdHandler,
                               final SubscriptionProducer producer,
                               final RealtimeDataProvider rtdProvider) {
        this.restClient = restClient;
        this.credentialsFactory = credentialsFactory;
        this.authTokenCache = authTokenCache;
        this.manager = manager;
        this.outputStream = System.out;
        this.errStream = System.err;
        this.inputScanner = new Scanner(System.in);
        this.rtdHandler = rtdHandler;
        this.producer = producer;
        this.rtdProvider = rtdProvider;
    }

    // Shell Commands

    /**
     * Shows a list of active subscriptions at server and in the current client session.
     *
     * @param sourceId source for listing subscriptions of
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     * @param detailed flag indicating level of details when printing
     */
    @ShellMethod(value = "Shows list of active subscriptions.", key = "list-subscriptions")
    public void listSubscriptions(@ShellOption({
            "-src", "--source-id"
    }) final String sourceId,
                                  @ShellOption({
                                          "-u", "--username"
                                  }) final String username,
                                  @ShellOption({
                                          "-p", "--password"
                                  }) final String password,
                                  @ShellOption({
                                          "-d", "--detailed"
                                  }) final Boolean detailed) {

        // The header is printed before the token request, so it appears even when the server call
        // then fails.
        printMessage("Following subscriptions are active for specified credentials");
        // A REST failure only skips the server listing; the catch falls through and the session
        // listing below still runs.
        try {
            final String token = obtainAuthToken(username, password);
            final List<SubscriptionResponse> subscriptionsFromServer = restClient.getListOfSubscriptions(token, sourceId);
            // Pluralises by count: a size of 1 gives "1 subscription found.", while 0 or 3 give "0
            // subscriptions found." or "3 subscriptions found.".
            printMessage(subscriptionsFromServer.size() + " subscription" + (subscriptionsFromServer.size() == 1 ? "" : "s")
                         + " found.");
            // Detailed mode prints each response's full toString; otherwise only the producer ids
            // are printed, one per line with a tab prefix.
            if (detailed) {
                subscriptionsFromServer.forEach(s -> printMessage("\t" + s.toString() + System.lineSeparator()));
            } else {
                subscriptionsFromServer.stream().map(s -> "\t" + s.getProducerId()).forEach(this::printMessage);
            }
        } catch (final RestClientException e) {
            LOGGER.error("Exception while handling 'list' command: {}", e);
            printError("Unable to retrieve a list of subscriptions from server");
        }

        // Producer ids of subscriptions stored by subscribe in this process; this part runs
        // whether or not the server listing succeeded.
        final Set<String> activeSubscriptions = manager.getAllSubscriptions();
        printMessage("Following subscriptions are active within the current client session");
        printMessage(activeSubscriptions.size() + " subscription" + (activeSubscriptions.size() == 1 ? "" : "s") + " found.");
        for (final String producerId : activeSubscriptions) {
            // Each id from getAllSubscriptions is looked up again to print the whole Subscription.
            final Subscription subscription = manager.getSubscription(producerId);
            printMessage(subscription.toString());
        }
    }

    /**
     * Shows a list of sources.
     *
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     * @param detailed flag indicating level of details when printing
     */
    @ShellMethod(value = "Shows list of sources.", key = "list-sources")
    public void listSources(@ShellOption({
            "-u", "--username"
    }) final String username,
                            @ShellOption({
                                    "-p", "--password"
                            }) final String password,
                            @ShellOption({
                                    "-d", "--detailed"
                            }) final Boolean detailed) {

        printMessage("Sources configured in the system.");
        // Same flow as list-subscriptions without the session part: token, REST call, count line,
        // then full toString or source ids only, depending on the detailed flag.
        try {
            final String token = obtainAuthToken(username, password);
            final List<Source> sources = restClient.getSources(token);
            printMessage(sources.size() + " source" + (sources.size() == 1 ? "" : "s") + " found.");
            if (detailed) {
                sources.forEach(s -> printMessage("\t" + s.toString() + System.lineSeparator()));
            } else {
                sources.stream().map(s -> "\t" + s.getSourceId()).forEach(this::printMessage);
            }
        } catch (final RestClientException e) {
            LOGGER.error("Exception while handling 'list-sources' command: {}", e);
            printError("Unable to retrieve a list of sources from server");
        }
    }

    /**
     * Shows the details of a source.
     *
     * @param sourceId source to show the details of
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     * @param detailed flag indicating level of details when printing
     */
    @ShellMethod(value = "Shows a source details.", key = "get-source")
    public void getSource(@ShellOption({
            "-src", "--source-id"
    }) final String sourceId,
                          @ShellOption({
                                  "-u", "--username"
                          }) final String username,
                          @ShellOption({
                                  "-p", "--password"
                          }) final String password,
                          @ShellOption({
                                  "-d", "--detailed"
                          }) final Boolean detailed) {

        printMessage("Source configured in the system.");
        try {
            final String token = obtainAuthToken(username, password);
            // Unlike the list commands, no count line is printed; non-detailed mode shows only the
            // source id.
            final Source source = restClient.getSource(token, sourceId);
            if (detailed) {
                printMessage("\t" + source.toString() + System.lineSeparator());
            } else {
                printMessage("\t" + source.getSourceId() + System.lineSeparator());
            }
        } catch (final RestClientException e) {
            LOGGER.error("Exception while handling 'get-source' command: {}", e);
            printError("Unable to retrieve the source from server");
        }

    }

    /**
     * Shows a list of producers.
     *
     * @param sourceId source for listing producers of
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     * @param detailed flag indicating level of details when printing
     */
    @ShellMethod(value = "Shows list of producers.", key = "list-producers")
    public void listProducers(@ShellOption({
            "-src", "--source-id"
    }) final String sourceId,
                              @ShellOption({
                                      "-u", "--username"
                              }) final String username,
                              @ShellOption({
                                      "-p", "--password"
                              }) final String password,
                              @ShellOption({
                                      "-d", "--detailed"
                              }) final Boolean detailed) {

        printMessage("Producers configured in the system.");
        try {
            final String token = obtainAuthToken(username, password);
            // Producers are requested for the given source id only, so the count reflects that one
            // source.
            final List<Producer> producers = restClient.getProducers(token, sourceId);
            printMessage(producers.size() + " producer" + (producers.size() == 1 ? "" : "s") + " found.");
            if (detailed) {
                producers.forEach(s -> printMessage("\t" + s.toString() + System.lineSeparator()));
            } else {
                producers.stream().map(s -> "\t" + s.getProducerId()).forEach(this::printMessage);
            }
        } catch (final RestClientException e) {
            LOGGER.error("Exception while handling 'list-producers' command: {}", e);
            printError("Unable to retrieve a list of producers from server");
        }

    }

    /**
     * Shows the details of a producer.
     *
     * @param sourceId source the producer belongs to
     * @param producerId producer to show the details of
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     * @param detailed flag indicating level of details when printing
     */
    @ShellMethod(value = "Shows a producer details.", key = "get-producer")
    public void getProducer(@ShellOption({
            "-src", "--source-id"
    }) final String sourceId,
                            @ShellOption({ "-pr", "--producer-id" }) final String producerId,
                            @ShellOption({
                                    "-u", "--username"
                            }) final String username,
                            @ShellOption({
                                    "-p", "--password"
                            }) final String password,
                            @ShellOption({
                                    "-d", "--detailed"
                            }) final Boolean detailed) {

        printMessage("Producer configured in the system.");
        try {
            final String token = obtainAuthToken(username, password);
            // A RestClientException from the lookup skips both print branches and leads to the
            // error message below.
            final Producer producer = restClient.getProducer(token, sourceId, producerId);
            if (detailed) {
                printMessage("\t" + producer.toString() + System.lineSeparator());
            } else {
                printMessage("\t" + producer.getProducerId() + System.lineSeparator());
            }
        } catch (final RestClientException e) {
            LOGGER.error("Exception while handling 'get-producer' command: {}", e);
            printError("Unable to retrieve the producer from server");
        }

    }

    /**
     * Shows a dictionary for a producer.
     *
     * @param sourceId source the producer belongs to
     * @param producerId producer to show the dictionary of
     * @param locale locale of the dictionary
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     * @param detailed flag indicating level of details when printing
     */
    @ShellMethod(value = "Shows the dictionaries for a producer.", key = "get-dictionary")
    public void getDictionary(@ShellOption({
            "-src", "--source-id"
    }) final String sourceId,
                              @ShellOption({ "-pr", "--producer-id"}) final String producerId,
                              @ShellOption({ "-l", "--locale"}) final String locale,
                              @ShellOption({
                                      "-u", "--username"
                              }) final String username,
                              @ShellOption({
                                      "-p", "--password"
                              }) final String password,
                              @ShellOption({
                                      "-d", "--detailed"
                              }) final Boolean detailed) {

        // The header echoes the producer id and locale before any server call, so it shows even
        // when the lookup fails.
        printMessage("Dictionary associated with Producer: " + producerId + " in locale: " + locale);
        try {
            final String token = obtainAuthToken(username, password);
            // The locale string is passed through unchanged to the REST call.
            final Dictionary dictionary = restClient.getDictionary(token, sourceId, producerId, locale);
            if (detailed) {
                printMessage("\t" + dictionary.toString() + System.lineSeparator());
            } else {
                // Non-detailed mode shows only the dictionary description rather than its entries.
                printMessage("\t" + dictionary.getDescription() + System.lineSeparator());
            }
        } catch (final RestClientException e) {
            LOGGER.error("Exception while handling 'get-dictionary' command: {}", e);
            printError("Unable to retrieve the dictionary from server");
        }

    }

    /**
     * Shows the dimension data for a source.
     *
     * @param sourceId source to show the dimension data of
     * @param dimensionDataName name of the dimension data
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     * @param detailed flag indicating level of details when printing
     */
    @ShellMethod(value = "Shows the dimension data for a source.", key = "get-dimension-data")
    public void getDimensionData(@ShellOption({
            "-src", "--source-id"
    }) final String sourceId,
                              @ShellOption({ "-dim", "--dimension-data-name"}) final String dimensionDataName,
                              @ShellOption({
                                      "-u", "--username"
                              }) final String username,
                              @ShellOption({
                                      "-p", "--password"
                              }) final String password,
                              @ShellOption({
                                      "-d", "--detailed"
                              }) final Boolean detailed) {

        // The header names only the source; the dimension data name appears just in the request
        // below.
        printMessage("Dimension data associated with Source: " + sourceId);
        try {
            final String token = obtainAuthToken(username, password);
            final DimensionData dimensionData = restClient.getDimensionData(token, sourceId, dimensionDataName);
            if (detailed) {
                printMessage("\t" + dimensionData.toString() + System.lineSeparator());
            } else {
                // Non-detailed mode prints the toString of the dimensions collection only.
                printMessage("\t" + dimensionData.getDimensions().toString() + System.lineSeparator());
            }
        } catch (final RestClientException e) {
            LOGGER.error("Exception while handling 'get-dimension-data' command: {}", e);
            printError("Unable to retrieve the dimension data from server");
        }

    }


    /**
     * Initiates realtime data stream for specified source/producer.
     *
     * @param sourceId source to subscribe for data
     * @param producerId producer to get realtime data for
     * @param streamType stream type to be used for the subscription
     * @param tenantId tenant id to be used for the subscription
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     */
    @ShellMethod(value = "Subscribes for realtime data.", key = "subscribe")
    public void subscribeForRealtimeData(@ShellOption({
            "-src", "--source-id"
    }) final String sourceId,
                                         @ShellOption({
                                                 "-pr", "--producer-id"
                                         }) final String producerId,
                                         @ShellOption({
                                                 "-st", "--stream-type"
                                         }) final StreamType streamType,
                                         @ShellOption(value = {
                                                 "-t", "--tenant-id"
                                         }, defaultValue = "0") final String tenantId,
                                         @ShellOption({
                                                 "-u", "--username"
                                         }) final String username,
                                         @ShellOption({
                                                 "-p", "--password"
                                         }) final String password) {

        // Any exception from the REST call, the connect or the message send lands in the catch
        // below; steps after the failing one do not run, so a failed connect leaves no
        // Subscription stored in the manager.
        try {
            // The token is obtained here for the REST subscription; the WebSocket send further
            // down calls obtainAuthToken a second time.
            final String token = obtainAuthToken(username, password);

            // dimension and measure filters with an empty value
            final Filter dimensionFilter = new Filter();
            // Filter names are fixed strings here; only producer, source, stream type, tenant and
            // user name come from the command options.
            dimensionFilter.setName("routingServiceName");
            dimensionFilter.getFilters().add("");

            final Filter measureFilter = new Filter();
            measureFilter.setName("measure");
            measureFilter.getFilters().add("");

            // construct request and do the subscribe using REST client
            final SubscriptionRequest request = new SubscriptionRequest();
            request.setProducerId(producerId);
            request.setSourceId(sourceId);
            // The StreamType enum value is sent in its toString form.
            request.setStreamType(streamType.toString());
            // Holds "0" when --tenant-id is omitted, through the ShellOption default.
            request.setTenantId(tenantId);
            // Every request built by this command uses the "websocket" transport.
            request.setTransport("websocket");
            request.setUserName(username);
            request.getDimensionFilters().add(dimensionFilter);
            request.getMeasureFilters().add(measureFilter);
            // The response, not the request, supplies the endpoint and all the fields copied into
            // the Subscription below.
            final SubscriptionResponse response = restClient.subscribeForRealtimeData(token, request);
            LOGGER.debug("Successfully subscribed for '{}' stream provided by '{}' from the '{}'",
                         streamType, producerId, sourceId);

            // Check realtime data provider status
            if (!rtdProvider.isAlive()) {
                // Realtime data provider is not running, so connect it here
                rtdProvider.connect(response.getEndpoint(), rtdHandler);
                // Reached only when the provider was not alive, so later subscriptions reuse the
                // first connection and their own response endpoints are not used to connect.
                LOGGER.debug("Successfully connected to '{}'", response.getEndpoint());
            }

            // Build subscription information for Realtime Data Subscription purpose
            final Subscription subscription = new Subscription();
            // The stored producer id comes from the server response, and that same value is the
            // key used with the manager below.
            subscription.setProducer(response.getProducer());
            subscription.setProducerId(response.getProducerId());
            subscription.setSource(response.getSource());
            subscription.setSourceId(response.getSourceId());
            subscription.setStreamType(response.getStreamType());
            subscription.setTransport(response.getTransport());
            subscription.setEndpoint(response.getEndpoint());
            subscription.setGuid(response.getGuid());
            // Keeping the shared provider on the subscription lets unsubscribe disconnect it later
            // through the subscription itself.
            subscription.setRtdProvider(rtdProvider);

            printMessage("Subscription:" + subscription);
            // Stored before the WebSocket subscribe message is sent, so if that send throws, the
            // entry stays in the manager and unsubscribe can still find it.
            manager.associate(response.getProducerId(), subscription);
            printMessage(ANNOUNCEMENT);

            // Suppression is turned off before the subscribe message goes out and is turned back
            // on only after the user types input.
            rtdHandler.suppress(false);

            /*
            producer - used to send subscribe or unsubscribe message via WebSocket
            */
            producer.sendSubscribeRequest(obtainAuthToken(username, password), subscription);

            // wait for user input, this will keep the main-thread waiting for user input
            inputScanner.next();
            // Runs after inputScanner.next() returns; Scanner.next() returns only once a
            // non-whitespace token is read, so a bare ENTER keeps waiting.
            rtdHandler.suppress(true);

        } catch (Exception e) {
            LOGGER.error("Unexpected exception while handling 'subscribe' command: {}", e);
            // The user sees only e.getMessage(); when it is null or empty, printMessageToStream
            // writes nothing at all.
            printError(e.getMessage());
        }
    }

    /**
     * Removes a subscription created earlier in this session: it sends the WebSocket unsubscribe,
     * then the REST unsubscribe, then drops the entry from the manager, and it disconnects the
     * shared provider when none remain. Errors in this command are only logged, never printed to
     * the console.
     */
    @ShellMethod(value = "Unsubscribe from realtime data.", key = "unsubscribe")
    public void unsubscribeForRealtimeData(@ShellOption({
            "-pr", "--producer-id"
    }) final String producerId,
                                           @ShellOption({
                                                   "-u", "--username"
                                           }) final String username,
                                           @ShellOption({
                                                   "-p", "--password"
                                           }) final String password) {

        try {
            LOGGER.trace("try sendUnsubscribeRequest from " + producerId + " ...");
            // The lookup uses the producer id typed by the user, which must equal the id returned
            // by the server at subscribe time.
            Subscription subscription = manager.getSubscription(producerId);
            if (subscription == null) {
                printError("Subscription matching the specified criteria was not found");
                return;
            }

            printMessage("\t Sending unsubscribe message to Producer over WebSocket");
            // The token is requested after the lookup, so an unknown producer id returns without
            // any authentication call.
            final String token = obtainAuthToken(username, password);
            producer.sendUnsubscribeRequest(token, subscription);

            printMessage("\t Sending unsubscribe message to REST interface");
            // Runs only if the WebSocket send did not throw; on a RealtimeDataProviderException,
            // the REST unsubscribe, the dissociation and the disconnect are all skipped and the
            // entry stays stored.
            restClient.unsubscribeFromRealtimeData(token, subscription.getSourceId(), subscription.getProducerId());

            printMessage("Successfully unsubscribed from producer " + producerId);
            // The entry is removed only after both remote calls have returned, and the success
            // message above is printed before this removal.
            manager.dissociate(producerId);

            final Set<String> allSubscriptions = manager.getAllSubscriptions();

            // disconnect the realtime data provider once the last active subscription is gone
            if (allSubscriptions.size() == 0) {
                // Example: with two stored subscriptions, the first unsubscribe leaves one and
                // keeps the connection; the second leaves zero and disconnects the provider held
                // by that subscription, which is the shared rtdProvider.
                subscription.getRtdProvider().disconnect();
            }
        } catch (final RealtimeDataProviderException e) {
            // The user gets no console message for this failure, only the log entry.
            LOGGER.error("Exception while sending WebSocket unsubscription request", e);
        } catch (Exception e) {
            LOGGER.error("Unexpected exception while handling 'unsubscribe' command:", e);
        }
    }

    /**
     * Sends pumpup request to the producer.
     *
     * @param producerId producer to send the pumpup request to
     * @param username username to authenticate for OAA
     * @param password password to authenticate for OAA
     */
    @ShellMethod(value = "Sends pumpup request for specified measure.", key = "pumpup")
    public void pumpup(@ShellOption({ "-pr", "--producer-id" }) String producerId,
                             @ShellOption({
                                     "-u", "--username"
                             }) final String username,
                             @ShellOption({
                                     "-p", "--password"
                             }) final String password) {

        try {
            final Subscription subscription = manager.getSubscription(producerId);
            // Pumpup needs a subscription stored by subscribe in this session, and the token is
            // requested only when one is found.
            if (subscription != null) {
                producer.sendPumpupRequest(obtainAuthToken(username, password), subscription);
                printMessage("Successfully sent pumpup request for producerId: " + producerId);
                LOGGER.info("Successfully sent pumpup request for producerId: {} ", producerId);
            } else {
                printError("Subscription not found");
            }
        } catch (Exception e) {
            LOGGER.error("Unexpected exception while handling 'pumpup' command: {}", e);
            printError(e.getMessage());
        }
    }

    /**
     * Resume the actions with subscriptions.
     */
    @ShellMethod(value = "Resumes a realtime data streaming for all active subscriptions", key = "resume")
    public void resume() {
        // Proceeds only when the manager holds at least one subscription; there is no try/catch
        // here, so exceptions from the handler or the scanner reach the shell.
        if (!manager.getAllSubscriptions().isEmpty()) {
            rtdHandler.suppress(false);
            printMessage(ANNOUNCEMENT);
            // The same blocking wait as in subscribe: it returns once a non-whitespace token is
            // typed, and then suppression is restored.
            inputScanner.next();
            rtdHandler.suppress(true);
        } else {
            printError("There are no active subscriptions");
        }
    }

    // End of Shell commands

    private String obtainAuthToken(final String username, final String password) {
        // The factory's object is filled in place with the typed credentials and handed to the
        // cache, whose token string is used by every REST and WebSocket call in this class.
        final UserCredentials credentials = credentialsFactory.getObject();
        credentials.setUsername(username);
        credentials.setPassword(password);
        return authTokenCache.getToken(credentials);
    }

    private void printMessage(final String text) {
        // Normal results go to standard output and printError uses standard error, so the two can
        // be redirected separately.
        printMessageToStream(text, outputStream);
    }

    private void printError(final String text) {
        printMessageToStream(text, errStream);
    }

    private void printMessageToStream(String text, final OutputStream stream) {
        // StringUtils.isNotEmpty skips both null and empty text, so no blank line is ever written
        // for them.
        if (StringUtils.isNotEmpty(text)) {
            try {
                // guarantee that every result is properly terminated using line separator
                if (!StringUtils.endsWith(text, System.lineSeparator())) {
                    // Example: "3 sources found." gets the separator appended, while a detailed
                    // entry already ending in the line separator is written as is, so it is never
                    // doubled.
                    text += System.lineSeparator();
                }
                // String.getBytes() encodes with the platform default charset.
                stream.write(text.getBytes());
            } catch (final IOException e) {
                // Write failures are only logged, and the command carries on as if the message had
                // been printed.
                LOGGER.error("Unable to output message", e);
            }
        }
    }

}
