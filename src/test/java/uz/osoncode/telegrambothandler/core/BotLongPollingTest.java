/*
 * Checks long polling end to end against a small HTTP server that plays the Bot API on loopback.
 * The server's port is fed in through telegram.api properties before the context starts. The
 * poller fetches one "hello" update, the test controller's reply button handler answers, and the
 * sendMessage request body is captured in SENT for the test. @DirtiesContext closes the context
 * after the class, so its running poller is not cached and reused by other tests.
 */
package uz.osoncode.telegrambothandler.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@DirtiesContext
@SpringBootTest(classes = BotDispatchTest.TestBotApplication.class, properties = {"telegram.bot.token=test",
        "telegram.bot.transport=LONG_POLLING",
        "telegram.api.schema=http", "telegram.api.host=localhost"})
class BotLongPollingTest {

    // Static and blocking: the server's handler thread adds to it, and the test thread waits on
    // it.
    static final BlockingQueue<String> SENT = new LinkedBlockingQueue<>();

    /** A Bot API on loopback: one update, then none; sendMessage bodies are kept. */
    @DynamicPropertySource
    static void telegramApi(DynamicPropertyRegistry registry) throws IOException {
        AtomicBoolean delivered = new AtomicBoolean();
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The client calls /bot plus the token plus the method, so with the token "test" every
        // call lands under /bottest/.
        server.createContext("/bottest/", exchange -> {
            String method = exchange.getRequestURI().getPath().substring("/bottest/".length());
            // Any method other than the two below is answered with true.
            String result = "true";
            if (method.equalsIgnoreCase("getUpdates")) {
                // The first getUpdates returns the single update and later ones an empty array, so
                // the message is handled only once.
                result = delivered.getAndSet(true) ? "[]" : "[" + BotDispatchTest.TEXT.formatted(1, "hello") + "]";
            } else if (method.equalsIgnoreCase("sendMessage")) {
                SENT.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                // A minimal sent Message, enough for the client to parse the answer.
                result = "{\"message_id\":2,\"date\":1,\"chat\":{\"id\":1,\"type\":\"private\"}}";
            }
            // Every answer is wrapped in the Bot API envelope of ok and result.
            byte[] body = ("{\"ok\":true,\"result\":" + result + "}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Overrides telegram.api.port with the port the system actually bound.
        registry.add("telegram.api.port", () -> server.getAddress().getPort());
    }

    @Test
    void pollsAnUpdateAndSendsTheReply() throws InterruptedException {
        // Waits up to 10 seconds for the reply. poll returns null on timeout, and the assertion
        // then fails.
        assertThat(SENT.poll(10, TimeUnit.SECONDS)).contains("\"text\":\"reply-button\"");
    }
}
