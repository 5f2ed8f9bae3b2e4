package com.lordavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside image moderation service the app checks avatars with: an image it can
 * decode passes; one it cannot is refused as a hit.
 */
class ModerationService {
    ModerationService(MakerServer server) {
        server.http().createContext("/moderation/check", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            String data = java.net.URLDecoder.decode(body.replaceFirst("^image_data=", ""), java.nio.charset.StandardCharsets.UTF_8);
            boolean decodable;
            try {
                decodable = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data))) != null;
            } catch (IOException | IllegalArgumentException e) {
                decodable = false;
            }
            JsonObject predict = new JsonObject();
            predict.addProperty("model_name", "image");
            predict.addProperty("hit", !decodable);
            JsonArray predicts = new JsonArray();
            predicts.add(predict);
            JsonObject answer = new JsonObject();
            answer.addProperty("error", 0);
            answer.addProperty("message", decodable ? "pass" : "refused");
            answer.add("predicts", predicts);
            MakerServer.send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }
}
