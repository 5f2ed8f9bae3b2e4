package com.lordavia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's server, on the JDK's HTTP server on a loopback port. Each service
 * registers its paths; every answer is the maker's envelope {"code", "msg", "data"}. The data it
 * starts from is maker-data.json beside this class.
 */
public class MakerServer {
    public interface Route {
        /**
         * Answers with the data of a code-0 envelope, or throws Refusal for another code.
         */
        Object answer(Map<String, String> params) throws Refusal;
    }

    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final String baseUrl;
    private final AccountService accounts;
    private long clockShift;

    private MakerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = MakerServer.class.getResourceAsStream("maker-data.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        http.createContext("/pages/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/pages/".length()).replace(".html", "");
            JsonElement page = data.getAsJsonObject("pages").get(name);
            send(exchange, "text/html; charset=utf-8", page == null ? null : page.getAsString().getBytes(StandardCharsets.UTF_8));
        });
        new MusicService(this);
        new CloudStore(this);
        new ModerationService(this);
        accounts = new AccountService(this);
        new VipService(this, accounts);
        new FeedbackService(this, accounts);
        http.start();
    }

    /**
     * Starts the server with all its services on the port of the app's API_BASE_URL setting.
     */
    public static MakerServer start(int port) throws IOException {
        return new MakerServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The last code sent by SMS or e-mail to the address, as a person would read it there.
     */
    public String lastCodeSentTo(String address) {
        return accounts.lastCodeSentTo(address);
    }

    /**
     * Moves this server's clock on, as if the days had passed; VIP time runs out by it.
     */
    public void passDays(int days) {
        clockShift += TimeUnit.DAYS.toMillis(days);
    }

    long now() {
        return System.currentTimeMillis() + clockShift;
    }

    JsonElement data(String name) {
        return data.get(name);
    }

    Gson gson() {
        return gson;
    }

    HttpServer http() {
        return http;
    }

    void route(String path, Route route) {
        http.createContext("/" + path, exchange -> {
            JsonObject envelope = new JsonObject();
            try {
                envelope.addProperty("code", 0);
                envelope.addProperty("msg", "ok");
                envelope.add("data", gson.toJsonTree(route.answer(params(exchange))));
            } catch (Refusal refusal) {
                envelope.addProperty("code", refusal.code);
                envelope.addProperty("msg", refusal.getMessage());
            }
            send(exchange, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * Answers 200 with the body (of the type, when one is given), or 404 when there is none.
     */
    static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * The query string's and a form body's parameters.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String token = exchange.getRequestHeaders().getFirst("user_token");
        if (token != null) {
            params.put("user_token", token);
        }
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }
}
