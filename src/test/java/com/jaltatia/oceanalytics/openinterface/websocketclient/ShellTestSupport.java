/*
 * Gives test classes a shell bound to the program's Spring context and a console they can read and
 * drive. Everything printed to either stream is teed into one static buffer, read by byte position
 * with mark and printedSince. Input comes from a queue that type fills byte by byte and that
 * System.in blocks on. The stub server starts lazily the first time its port property is resolved,
 * and the port is kept in a static field, so every context in the JVM reuses one server.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.shell.Shell;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stub.StubServerApplication;

/**
 * Runs shell commands through the program's own context against the stand-in server of stubs/,
 * started once in this JVM. The console is replaced before the context starts, since the command
 * handler takes System.out, System.err and System.in when it is made: the tests read what the
 * program prints and type the word that ends "subscribe" and "resume".
 */
@SpringBootTest(properties = "spring.shell.interactive.enabled=false")
public abstract class ShellTestSupport {

    /**
     * Appended to commands, hence the leading space.
     */
    protected static final String USER = " -u analyst -p analyst-pass";

    /**
     * Static and never cleared, so marks stay valid across tests and classes while the buffer
     * grows for the whole run.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    /**
     * Holds unsigned byte values from 0 to 255, so read never returns -1 and the program never
     * sees end of input.
     */
    private static final BlockingQueue<Integer> TYPED = new LinkedBlockingQueue<>();

    private static int stubPort;

    static {
        // The static block runs when the class loads, which is before the Spring context is
        // created.
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
        System.setIn(new InputStream() {
            @Override
            public int read() throws InterruptedIOException {
                try {
                    // take blocks until type adds a byte, so a command that reads input waits
                    // instead of seeing end of stream.
                    return TYPED.take();
                } catch (InterruptedException e) {
                    // read may only throw IOExceptions, so an interruption is passed on as
                    // InterruptedIOException.
                    throw new InterruptedIOException();
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws InterruptedIOException {
                // Blocks for the first byte, then adds only bytes already queued; after
                // type("done") five bytes are queued, so a call with len 8192 returns 5.
                b[off] = (byte) read();
                int n = 1;
                for (Integer next; n < len && (next = TYPED.poll()) != null; n++) {
                    b[off + n] = next.byteValue();
                }
                return n;
            }
        });
    }

    @Autowired
    protected Shell shell;

    @DynamicPropertySource
    static void stubServer(DynamicPropertyRegistry registry) {
        // The supplier runs only when the property is first read; stubPort 0 means the server has
        // not been started yet.
        registry.add("jaltatia.oceanalytics.stream-server.port", () -> {
            if (stubPort == 0) {
                stubPort = startStub();
            }
            return stubPort;
        });
    }

    /** Starts a stand-in on a free port and returns that port. */
    public static int startStub(String... settings) {
        // The four fixed arguments come first and the caller's settings follow; startStub("--a=b")
        // builds five arguments.
        String[] args = new String[settings.length + 4];
        // Port 0 makes the server pick a free port, which is read back from the web server below.
        args[0] = "--server.port=0";
        // 600000 ms is ten minutes, so data seen after the first burst comes from a pumpup.
        args[1] = "--stub.data-period-ms=600000";
        args[2] = "--spring.shell.interactive.enabled=false";
        args[3] = "--spring.main.allow-circular-references=true";
        System.arraycopy(settings, 0, args, 4, settings.length);
        // The cast relies on StubServerApplication.start returning a web server context.
        return ((WebServerApplicationContext) StubServerApplication.start(args)).getWebServer().getPort();
    }

    private static PrintStream tee(PrintStream console) {
        // Autoflush is on, and every byte goes both to the original console and to the buffer.
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                OUT.write(b);
            }
        }, true);
    }

    /** Where the printed text ends now. */
    protected static int mark() {
        // A byte count rather than a character count, matching how printedSince slices the buffer.
        return OUT.size();
    }

    /** What the program printed, to System.out and System.err, since the mark. */
    protected static String printedSince(int mark) {
        byte[] all = OUT.toByteArray();
        // Decodes the bytes from the mark to the end; with mark 10 and 25 bytes printed, it
        // returns the last 15 bytes.
        return new String(all, mark, all.length - mark, StandardCharsets.UTF_8);
    }

    /** Runs a command as the shell does and returns what it printed. */
    protected String run(String command) {
        int mark = mark();
        // The command must print and return null; a non-null result fails the assertion here.
        assertThat(shell.evaluate(() -> command)).isNull();
        return printedSince(mark);
    }

    /** Types a word and ENTER. */
    protected static void type(String word) {
        for (byte b : (word + "\n").getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff turns a negative byte of a non-ASCII character into its unsigned
            // value, so -61 is queued as 195.
            TYPED.add(b & 0xff);
        }
    }
}
