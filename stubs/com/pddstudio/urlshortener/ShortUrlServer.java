// Stand-in for the URL-shortening web service that URLShortener used, which no longer exists: a small
// HTTP service on 127.0.0.1. A POST of a long URL to / answers 200 with its short URL (the same code for
// the same URL); a GET of a short URL redirects to its long one; anything else answers 400 or 404.
package com.pddstudio.urlshortener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ShortUrlServer {

    private final HttpServer server;
    private final Map<String, String> longUrls = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    // port 0 takes a free one
    public ShortUrlServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring(1);
        if (exchange.getRequestMethod().equals("POST") && code.isEmpty()) {
            String longUrl = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://")) {
                exchange.sendResponseHeaders(400, -1);
            } else {
                if (!codes.containsKey(longUrl)) {
                    codes.put(longUrl, Integer.toString(codes.size() + 1, 36));
                    longUrls.put(codes.get(longUrl), longUrl);
                }
                byte[] body = (getAddress() + codes.get(longUrl)).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } else if (exchange.getRequestMethod().equals("GET") && longUrls.containsKey(code)) {
            exchange.getResponseHeaders().set("Location", longUrls.get(code));
            exchange.sendResponseHeaders(301, -1);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
