/*
 * Drives the realtime shell commands through one shared context in a fixed order, each test
 * building on the connection and subscriptions the earlier ones left. The commands that block
 * until a word is typed, subscribe and resume, run on another thread through CompletableFuture
 * while the test polls the captured console and then types the word that ends them. The checks
 * also read the provider's isAlive and the handler's suppression flag straight from the context.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltatia.oceanalytics.openinterface.websocketclient.subscription.SubscriptionManager;
import com.jaltatia.oceanalytics.openinterface.websocketclient.websocket.RealtimeDataProvider;
import com.jaltatia.oceanalytics.openinterface.websocketclient.websocket.SuppressibleRealtimeDataHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.socket.WebSocketSession;

/**
 * One client session, in order: two subscriptions, pumpup, resume, both unsubscribed, a dropped
 * link, and exit. The stand-in streams data at once on subscribe and then only every ten minutes,
 * so that data seen later comes from a pumpup.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RealtimeCommandsTest extends ShellTestSupport {

    /**
     * The opening of a printed queue-stats data message, left unclosed so that the remaining
     * fields can vary.
     */
    private static final String QUEUE_DATA = "{\"type\":\"data\",\"producerId\":\"queue-stats\"";

    @Autowired
    private RealtimeDataProvider rtdProvider;

    @Autowired
    private SuppressibleRealtimeDataHandler rtdHandler;

    @Test
    @Order(1)
    void subscribePrintsRealtimeDataUntilAWordIsTyped() throws Exception {
        // The endpoint, producer and streamType appear in the printed subscription, followed by
        // the prompt that asks for a word.
        String printed = runUntilPrinted("subscribe -src contact-center -pr queue-stats -st SOD" + USER, QUEUE_DATA);
        assertThat(printed).contains("Subscription:Subscription[endpoint=wss://localhost:", "producerId=queue-stats",
                "streamType=SoD", "Type something and press ENTER");
        // The connection stays open after the subscribe command has returned.
        assertThat(rtdProvider.isAlive()).isTrue();
    }

    @Test
    @Order(2)
    void aSecondSubscriptionIsListedBesideTheFirst() throws Exception {
        // Waits for an agent-stats data message with stream type MW before typing the word.
        runUntilPrinted("subscribe -src contact-center -pr agent-stats -st MW" + USER, "\"producerId\":\"agent-stats\",\"streamType\":\"MW\"");
        String printed = run("list-subscriptions -src contact-center" + USER);
        // The output holds two blocks, the server's first and then the client session's, each
        // reporting 2 subscriptions.
        assertThat(printed).contains("\tqueue-stats", "\tagent-stats").containsSubsequence(
                "2 subscriptions found.", "within the current client session", "2 subscriptions found.");
    }

    @Test
    @Order(3)
    void heartbeatsGoOutOnTheConnection() throws InterruptedException {
        // Mark 0 searches everything printed since the JVM started, so a heartbeat line printed
        // during an earlier test also passes.
        awaitPrinted(0, "Heartbeat from");
    }

    @Test
    @Order(4)
    void pumpupIsSentForASessionSubscriptionOnlyAndItsAnswerIsNotPrintedAtThePrompt() throws InterruptedException {
        int mark = mark();
        assertThat(run("pumpup -pr queue-stats" + USER)).contains("Successfully sent pumpup request for producerId: queue-stats");
        // workitem-stats has no subscription in this session, so the pumpup is refused and nothing
        // is sent.
        assertThat(run("pumpup -pr workitem-stats" + USER)).contains("Subscription not found").doesNotContain("Successfully");
        // The one-second pause gives any answer time to arrive, so that the check below can show
        // that pumped data is not printed while no command is waiting.
        Thread.sleep(1000);
        assertThat(printedSince(mark)).doesNotContain(QUEUE_DATA);
    }

    @Test
    @Order(5)
    void resumePrintsRealtimeDataAgainUntilAWordIsTyped() throws Exception {
        int mark = mark();
        // resume blocks until a word is typed, so it runs on another thread while this thread
        // sends the pumpup whose data must then print.
        CompletableFuture<Object> resume = CompletableFuture.supplyAsync(() -> shell.evaluate(() -> "resume"));
        awaitPrinted(mark, "Type something and press ENTER");
        assertThat(run("pumpup -pr queue-stats" + USER)).contains("Successfully sent pumpup request");
        awaitPrinted(mark, QUEUE_DATA);
        type("back");
        assertThat(resume.get(10, TimeUnit.SECONDS)).isNull();
        // Once resume has ended, the handler is suppressed again.
        assertThat(rtdHandler.isSuppressed()).isTrue();
    }

    @Test
    @Order(6)
    void unsubscribeDisconnectsWithTheLastSubscription() {
        // A producer with no subscription gives the not-found line rather than an error.
        assertThat(run("unsubscribe -pr workitem-stats" + USER)).contains("Subscription matching the specified criteria was not found");
        assertThat(run("unsubscribe -pr agent-stats" + USER)).contains("Successfully unsubscribed from producer agent-stats");
        // One subscription is left, so the connection stays open.
        assertThat(rtdProvider.isAlive()).isTrue();
        assertThat(run("unsubscribe -pr queue-stats" + USER)).contains("Successfully unsubscribed from producer queue-stats");
        // Removing the last subscription closes the connection.
        assertThat(rtdProvider.isAlive()).isFalse();
        assertThat(run("list-subscriptions -src contact-center" + USER)).contains("0 subscriptions found.").doesNotContain("\tqueue-stats");
        // With no subscriptions, resume returns at once with a message instead of waiting for a
        // word.
        assertThat(run("resume")).contains("There are no active subscriptions");
    }

    @Test
    @Order(7)
    void aDroppedLinkIsConnectedAgainWithHeartbeats() throws Exception {
        // Sets up a live connection with one subscription before the session is cut.
        runUntilPrinted("subscribe -src contact-center -pr agent-stats -st MW" + USER, "\"producerId\":\"agent-stats\"");
        // the link drops: the session closes without a disconnect
        ((WebSocketSession) ReflectionTestUtils.getField(rtdProvider, "session")).close();
        // The mark makes the heartbeat check below ignore heartbeats printed before the session
        // was cut.
        int mark = mark();
        // The next subscribe must bring data again, and heartbeats must follow on the new
        // connection.
        runUntilPrinted("subscribe -src contact-center -pr queue-stats -st SOD" + USER, QUEUE_DATA);
        awaitPrinted(mark, "Heartbeat from");
    }

    @Test
    @Order(8)
    @DirtiesContext
    void exitClosesTheConnectionThatIsLeft(@Autowired SubscriptionManager manager) throws Exception {
        runUntilPrinted("subscribe -src contact-center -pr queue-stats -st SOD" + USER, QUEUE_DATA);
        // what closing the context on exit does
        manager.destroy();
        // After destroy, no connection remains open.
        assertThat(rtdProvider.isAlive()).isFalse();
    }

    /** Runs a command that waits for a word, until it has printed the text, then types the word. */
    private String runUntilPrinted(String command, String text) throws Exception {
        // The mark is taken before the command starts, so only this command's output is searched
        // and returned.
        int mark = mark();
        CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> shell.evaluate(() -> command));
        awaitPrinted(mark, text);
        type("done");
        // The command must end within ten seconds of the typed word and must return null.
        assertThat(result.get(10, TimeUnit.SECONDS)).isNull();
        return printedSince(mark);
    }

    private static void awaitPrinted(int mark, String text) throws InterruptedException {
        // Polls every 100 ms up to 100 times, about ten seconds in all, after which the assertion
        // reports the missing text.
        for (int i = 0; i < 100 && !printedSince(mark).contains(text); i++) {
            Thread.sleep(100);
        }
        assertThat(printedSince(mark)).contains(text);
    }
}
