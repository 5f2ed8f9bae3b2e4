package com.lordavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's help desk: its questions (from its data file), and each user's
 * feedback with its conversation and state (2 is closed).
 */
class FeedbackService {
    static final int CLOSED = 2;
    private final Map<String, JsonObject> repairs = new ConcurrentHashMap<>();
    private int nextId = 1;

    FeedbackService(MakerServer server, AccountService accounts) {
        server.route("feedback/questions", p -> {
            JsonArray all = server.data("questions").getAsJsonArray();
            int count = Integer.parseInt(p.getOrDefault("count", "0"));
            JsonArray answer = new JsonArray();
            for (int i = 0; i < all.size() && (count == 0 || i < count); i++) {
                JsonObject question = all.get(i).getAsJsonObject().deepCopy();
                question.addProperty("url", server.getBaseUrl() + question.get("url").getAsString());
                answer.add(question);
            }
            return answer;
        });
        server.route("feedback/submit", p -> {
            String user = accounts.signedIn(p).get("id").getAsString();
            JsonObject repair = new JsonObject();
            repair.addProperty("id", Integer.toString(nextId++));
            repair.addProperty("user", user);
            repair.addProperty("type", Integer.parseInt(p.get("type")));
            repair.addProperty("content", p.get("content"));
            repair.addProperty("contact", p.get("contact"));
            if (p.get("purchase_data") != null) {
                repair.addProperty("purchase_data", p.get("purchase_data"));
            }
            repair.addProperty("status", 0);
            repair.addProperty("created_at", now());
            repair.add("records", new JsonArray());
            repair.getAsJsonArray("records").add(record(p.get("content"), p.get("images")));
            repairs.put(repair.get("id").getAsString(), repair);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", repair.get("id").getAsString());
            return answer;
        });
        server.route("feedback/history", p -> {
            String user = accounts.signedIn(p).get("id").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject repair : repairs.values()) {
                if (repair.get("user").getAsString().equals(user)) {
                    mine.add(repair);
                }
            }
            mine.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
            return mine;
        });
        server.route("feedback/detail", p -> repair(accounts, p));
        server.route("feedback/addRecord", p -> {
            JsonObject repair = repair(accounts, p);
            if (repair.get("status").getAsInt() == CLOSED) {
                throw new MakerServer.Refusal(AccountService.REFUSED, "该反馈已结束");
            }
            repair.getAsJsonArray("records").add(record(p.get("content"), p.get("images")));
            return repair;
        });
        server.route("feedback/finish", p -> {
            repair(accounts, p).addProperty("status", CLOSED);
            return "closed";
        });
    }

    private JsonObject repair(AccountService accounts, Map<String, String> p) throws MakerServer.Refusal {
        String user = accounts.signedIn(p).get("id").getAsString();
        JsonObject repair = repairs.get(p.get("id"));
        if (repair == null || !repair.get("user").getAsString().equals(user)) {
            throw new MakerServer.Refusal(4444, "反馈不存在");
        }
        return repair;
    }

    private static JsonObject record(String content, String images) {
        JsonObject record = new JsonObject();
        record.addProperty("content", content);
        record.add("images", images == null ? new JsonArray() : JsonParser.parseString(images));
        record.addProperty("from_support", false);
        record.addProperty("created_at", now());
        return record;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
