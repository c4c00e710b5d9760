/*
 * Stand-in for the store backend's push-token endpoint (R.string.posturl), which can't be had here.
 * It takes the form POST that TokenRegistrar sends, keeps one registration per regid (a token sent
 * again updates its entry), prints it and answers 200.
 * Run: java stubs/TokenBackend.java PORT   (it listens on 127.0.0.1 only)
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class TokenBackend {
    private static final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            Map<String, String> fields = new TreeMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String regid = fields.remove("regid");
            int status = 400;
            if (regid != null && !regid.isEmpty()) {
                status = 200;
                boolean known = registrations.put(regid, fields) != null;
                System.out.println((known ? "updated " : "registered ") + regid + " " + fields
                        + " (" + registrations.size() + " registrations)");
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("TokenBackend listening on 127.0.0.1:" + args[0]);
    }
}
