package com.lordavia.standin;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's VIP shop: its products (from its data file), the orders it made, and
 * the VIP time it credits once the channel reports an order paid. Alipay's order query is the
 * Alipay stand-in's; Huawei's store never pays here.
 */
class VipService {
    static final int NOT_PAID = 1505;
    static final int NO_AGREEMENT = 1506;
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private final MakerServer server;
    private final AccountService accounts;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    VipService(MakerServer server, AccountService accounts) {
        this.server = server;
        this.accounts = accounts;
        server.route("vip/products", p -> {
            JsonObject answer = new JsonObject();
            answer.add("vip_products", server.data("vip_products"));
            return answer;
        });
        server.route("pay/createOrder", p -> {
            JsonObject user = accounts.signedIn(p);
            JsonArray goods = JsonParser.parseString(p.get("goods")).getAsJsonArray();
            String commodity = goods.get(0).getAsJsonObject().getAsJsonObject("goods").get("id").getAsString();
            JsonObject product = product(commodity);
            if (product == null) {
                throw new MakerServer.Refusal(4444, "商品不存在");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            JsonObject order = new JsonObject();
            order.addProperty("order_id", id);
            order.addProperty("user", user.get("id").getAsString());
            order.addProperty("commodity_id", commodity);
            order.addProperty("channel", p.get("channel"));
            order.addProperty("scene", p.get("scene"));
            order.addProperty("credited", false);
            orders.put(id, order);
            JsonObject answer = new JsonObject();
            answer.addProperty("order_id", id);
            answer.addProperty("pay_info", "out_trade_no=" + id + "&subject=" + product.get("name").getAsString()
                    + "&total_amount=" + product.get("price").getAsInt() / 100.0 + "&sign=stand-in");
            return answer;
        });
        server.route("pay/confirm", p -> {
            JsonObject user = accounts.signedIn(p);
            JsonObject order = orders.get(p.get("order_id"));
            if (order == null || !order.get("user").getAsString().equals(user.get("id").getAsString())) {
                throw new MakerServer.Refusal(4444, "订单不存在");
            }
            if (!"ALI_PAY".equals(order.get("channel").getAsString()) || !PayTask.isPaid(p.get("order_id"))) {
                throw new MakerServer.Refusal(NOT_PAID, "订单未支付");
            }
            if (!order.get("credited").getAsBoolean()) {
                credit(user, product(order.get("commodity_id").getAsString()));
                order.addProperty("credited", true);
            }
            return accounts.withVipTime(user);
        });
        server.route("vip/unsignAlipay", p -> {
            JsonObject user = accounts.signedIn(p);
            if (!user.has("pay_method") || user.get("pay_method").getAsInt() != 4 || user.get("subscribe_status").getAsInt() == 0) {
                throw new MakerServer.Refusal(NO_AGREEMENT, "没有自动续费协议");
            }
            user.addProperty("subscribe_status", 0);
            return "unsigned";
        });
        server.route("vip/useDiscount", p -> {
            accounts.signedIn(p);
            return "used";
        });
    }

    private JsonObject product(String commodity) {
        for (JsonElement element : server.data("vip_products").getAsJsonArray()) {
            if (element.getAsJsonObject().get("commodity_id").getAsString().equals(commodity)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The time of a date as this server writes it (ISO 8601, as the app reads it); 0 for no date.
     */
    static long parseTime(String text) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Adds the product's days to the user's VIP time, from its end if it has not ended. The days
     * left and the VIP state are worked out from that end whenever the user is answered.
     */
    private void credit(JsonObject user, JsonObject product) {
        long now = server.now();
        long start = user.has("expired_at") ? Math.max(now, parseTime(user.get("expired_at").getAsString())) : now;
        long end = start + TimeUnit.DAYS.toMillis(product.get("validity_period").getAsInt());
        boolean subscription = product.get("is_subscription").getAsBoolean();
        user.addProperty("expired_at", new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(end)));
        user.addProperty("latest_product_id", product.get("commodity_id").getAsString());
        user.addProperty("pay_method", subscription ? 4 : 3);
        user.addProperty("subscribe_status", subscription ? 1 : 0);
    }
}
