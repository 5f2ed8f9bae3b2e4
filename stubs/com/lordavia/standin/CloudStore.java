package com.lordavia.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud object storage the app uploads avatars and feedback images to: what is
 * put under /bos/&lt;key&gt; is kept and served back.
 */
class CloudStore {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    CloudStore(MakerServer server) {
        server.http().createContext("/bos/", exchange -> {
            String key = exchange.getRequestURI().getPath().substring("/bos/".length());
            // No connection outlives the exchange, so none is left pooled when the server stops.
            exchange.getResponseHeaders().set("Connection", "close");
            if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(key, exchange.getRequestBody().readAllBytes());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            MakerServer.send(exchange, null, objects.get(key));
        });
    }
}
