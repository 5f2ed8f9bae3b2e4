package com.lordavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's music library: its styles, a style's songs page by page, and a search
 * of titles and artists that ignores case.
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
