/*
 * Checks the REST-backed shell commands against the stub server by reading what they print:
 * counts, ids after a tab, whole objects with -d, and the error line that an unknown id or a bad
 * password produces. Each command carries USER's credentials. The subscription test also uses
 * RestClient directly, to create a server-side subscription outside the shell session and to
 * remove it again.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RestCommandsTest extends ShellTestSupport {

    @Autowired
    private RestClient restClient;

    @Test
    void listSourcesShowsIdsOrWholeSources() {
        // Without -d only the ids print, so a source's name must not appear.
        assertThat(run("list-sources" + USER)).contains("2 sources found.", "\tcontact-center", "\tback-office")
                .doesNotContain("Contact Center");
        // With -d each whole Source prints through its toString.
        assertThat(run("list-sources -d" + USER))
                .contains("\tSource[description=Voice and chat queues,name=Contact Center,sourceId=contact-center]");
    }

    @Test
    void getSourceShowsTheSourceAndRefusesAnUnknownOne() {
        assertThat(run("get-source -src back-office" + USER)).contains("\tback-office");
        // An unknown source prints the error line; run still requires the command to return null,
        // so the shell goes on.
        assertThat(run("get-source -src nowhere" + USER)).contains("Unable to retrieve the source from server");
    }

    @Test
    void listProducersShowsTheProducersOfTheSource() {
        // workitem-stats belongs to back-office, so it must not be listed under contact-center.
        assertThat(run("list-producers -src contact-center" + USER))
                .contains("2 producers found.", "\tqueue-stats", "\tagent-stats").doesNotContain("workitem-stats");
    }

    @Test
    void getProducerShowsTheProducerAndRefusesAnUnknownOne() {
        // Only the producer's id line is printed with a leading tab, not its source id.
        assertThat(run("get-producer -src contact-center -pr agent-stats" + USER)).contains("\tagent-stats")
                .doesNotContain("\tcontact-center");
        // The producer exists, but under another source, so the lookup fails.
        assertThat(run("get-producer -src back-office -pr agent-stats" + USER))
                .contains("Unable to retrieve the producer from server");
    }

    @Test
    void getDictionaryShowsTheLocalesDescriptionAndRefusesAnUnknownLocale() {
        // The de locale exists and shows its description.
        assertThat(run("get-dictionary -src contact-center -pr queue-stats -l de" + USER)).contains("\tWarteschlangenstatistik");
        // The fr locale does not exist, so only the error line prints.
        assertThat(run("get-dictionary -src contact-center -pr queue-stats -l fr" + USER))
                .contains("Unable to retrieve the dictionary from server");
    }

    @Test
    void getDimensionDataShowsTheDimensions() {
        // The dimension values print as the list's toString after a tab.
        assertThat(run("get-dimension-data -src back-office -dim routingServiceName" + USER)).contains("\t[Claims, Orders]");
    }

    @Test
    void listSubscriptionsShowsTheServersThenTheSessions() {
        SubscriptionRequest request = new SubscriptionRequest();
        request.setSourceId("back-office");
        request.setProducerId("workitem-stats");
        // getAuthData is the value the server expects in the Authorization header.
        String token = restClient.authenticate("supervisor", "supervisor-pass").getAuthData();
        // Made through RestClient, not the shell, so the subscription exists on the server but not
        // in the shell's client session.
        restClient.subscribeForRealtimeData(token, request);
        try {
            // The server block comes first and lists workitem-stats, and the session block comes
            // after it.
            assertThat(run("list-subscriptions -src back-office" + USER)).containsSubsequence(
                    "Following subscriptions are active for specified credentials", "1 subscription found.", "\tworkitem-stats",
                    "Following subscriptions are active within the current client session");
        } finally {
            // The stub server is shared by every test class in the JVM, so the subscription is
            // removed even if the assertion fails, keeping it out of the counts that other tests
            // check.
            restClient.unsubscribeFromRealtimeData(token, "back-office", "workitem-stats");
        }
    }

    @Test
    void wrongPasswordGivesTheErrorLineAndTheShellGoesOn() {
        // A wrong password prints only the error line, never a count.
        assertThat(run("list-sources -u analyst -p wrong")).contains("Unable to retrieve a list of sources from server")
                .doesNotContain("sources found.");
        // The shell still works after the failure, both for the same user with the right password
        // and for another user.
        assertThat(run("list-sources" + USER)).contains("2 sources found.");
        assertThat(run("list-sources -u lead -p 100%+sure")).contains("2 sources found.");
    }
}
