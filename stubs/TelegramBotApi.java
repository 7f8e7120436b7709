// A stand-in for Telegram's Bot API server on 127.0.0.1, not Telegram: java stubs/TelegramBotApi.java PORT [WEBHOOK_URL]
// Lines typed in ("text CHAT_ID TEXT..." or "callback CHAT_ID DATA") become updates, waiting for getUpdates
// or POSTed to WEBHOOK_URL. Every other method is printed as "METHOD BODY" and answered as done.

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TelegramBotApi {

    /** The update with id N stands at index N - 1. */
    private static final List<String> updates = new ArrayList<>();
    private static final AtomicInteger messageIds = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        // A waiting getUpdates must not hold up the other calls.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", TelegramBotApi::serve);
        server.start();
        String webhook = args.length > 1 ? args[1] : null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        int updateId = 0;
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 3);
            if (parts.length < 3 || !parts[1].matches("-?\\d+")
                    || !parts[0].equals("text") && !parts[0].equals("callback")) {
                System.err.println("Refused: expected \"text CHAT_ID TEXT...\" or \"callback CHAT_ID DATA\"");
                continue;
            }
            String chatId = parts[1];
            String from = "{\"id\":" + chatId + ",\"is_bot\":false,\"first_name\":\"User\"}";
            String update = "{\"update_id\":" + ++updateId + (parts[0].equals("text")
                    ? ",\"message\":" + message(chatId, ",\"from\":" + from + ",\"text\":\"" + escape(parts[2]) + "\"")
                    : ",\"callback_query\":{\"id\":\"" + updateId + "\",\"from\":" + from + ",\"chat_instance\":\""
                            + chatId + "\",\"data\":\"" + escape(parts[2]) + "\",\"message\":" + message(chatId, "") + "}")
                    + "}";
            if (webhook == null) {
                synchronized (updates) {
                    updates.add(update);
                    updates.notifyAll();
                }
                continue;
            }
            try {
                HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(webhook))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(update))
                        .build(), HttpResponse.BodyHandlers.discarding());
            } catch (IOException e) {
                System.err.println("Webhook unreachable: " + e);
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the last path segment is read, so the bot token in the path is never checked,
        // unlike the Bot API, which refuses an unknown token.
        String method = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String answer;
        if (method.equalsIgnoreCase("getUpdates")) {
            answer = getUpdates(number(body, "\"offset\"\\s*:\\s*(-?\\d+)"));
        } else {
            System.out.println(method + " " + body);
            // chat_id as a JSON field or as a multipart part.
            answer = method.toLowerCase().startsWith("send")
                    ? message(String.valueOf(number(body, "chat_id\"\\s*:?\\s*\"?(-?\\d+)")), "") : "true";
        }
        byte[] bytes = ("{\"ok\":true,\"result\":" + answer + "}").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The updates whose id is at least offset, waiting up to 5 seconds while there are none. */
    private static String getUpdates(long offset) {
        // A negative offset is treated like 1 and every stored update comes back, unlike the Bot
        // API, where it counts from the end of the queue. The request's timeout and limit are
        // ignored in favour of a fixed wait of up to 5 seconds.
        int first = (int) Math.max(offset, 1);
        long end = System.currentTimeMillis() + 5000;
        synchronized (updates) {
            try {
                for (long left; updates.size() < first && (left = end - System.currentTimeMillis()) > 0; ) {
                    updates.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "[" + String.join(",", updates.subList(Math.min(first - 1, updates.size()), updates.size())) + "]";
        }
    }

    private static String message(String chatId, String fields) {
        return "{\"message_id\":" + messageIds.incrementAndGet() + ",\"date\":" + System.currentTimeMillis() / 1000
                + ",\"chat\":{\"id\":" + chatId + ",\"type\":\"private\"}" + fields + "}";
    }

    private static long number(String body, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(body);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            escaped.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return escaped.toString();
    }
}
