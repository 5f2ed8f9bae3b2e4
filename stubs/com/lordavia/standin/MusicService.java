package com.lordavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's music library: its styles, a style's songs page by page, a search of
 * titles and artists that ignores case, and each song's file.
 */
class MusicService {
    static final int PAGE_SIZE = 15;
    private final MakerServer server;

    MusicService(MakerServer server) {
        this.server = server;
        server.route("music/styles", params -> server.data("styles"));
        server.route("music/styleMusic", params -> {
            int page = Integer.parseInt(params.getOrDefault("page", "0"));
            List<JsonObject> songs = songs(song -> song.get("style").getAsString().equals(params.get("style")));
            int from = Math.min(songs.size(), page * PAGE_SIZE);
            return songs.subList(from, Math.min(songs.size(), from + PAGE_SIZE));
        });
        server.route("music/search", params -> {
            String keyword = params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            return songs(song -> song.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                    || song.get("artist").getAsString().toLowerCase(Locale.ROOT).contains(keyword));
        });
        server.http().createContext("/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            JsonArray all = server.data("songs").getAsJsonArray();
            byte[] body = null;
            for (int i = 0; i < all.size() && body == null; i++) {
                if (name.equals(all.get(i).getAsJsonObject().get("_id").getAsString() + ".mp3")) {
                    body = tone(i);
                }
            }
            exchange.getResponseHeaders().set("Connection", "close");
            MakerServer.send(exchange, "audio/wav", body);
        });
    }

    /**
     * The song's file: a plain three-second sine tone, a semitone higher for each song further down
     * the list from A3, as 16-bit mono PCM in a WAV container, which the platform's player reads by
     * its content whatever the address's extension.
     */
    private static byte[] tone(int position) {
        int rate = 8000;
        int samples = rate * 3;
        double frequency = 220 * Math.pow(2, position / 12.0);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * frequency * i / rate)));
        }
        return wav.array();
    }

    interface Filter {
        boolean accepts(JsonObject song);
    }

    /**
     * The matching songs, each with its address on this server.
     */
    private List<JsonObject> songs(Filter filter) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray all = server.data("songs").getAsJsonArray();
        for (JsonElement element : all) {
            JsonObject song = element.getAsJsonObject();
            if (filter.accepts(song)) {
                JsonObject copy = song.deepCopy();
                copy.addProperty("src", server.getBaseUrl() + "files/" + song.get("_id").getAsString() + ".mp3");
                result.add(copy);
            }
        }
        return result;
    }
}
