package com.lordavia.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's account service, kept in memory: accounts by phone, e-mail or
 * third-party id with passwords; codes sent by SMS or e-mail (made at random, written to this
 * server's log and kept in its outbox) with the token that goes with them; sign-in tokens.
 */
class AccountService {
    static final int WRONG_CODE = 1000;
    static final int ALREADY_USED = 1010;
    static final int NOT_REGISTERED = 1101;
    static final int REFUSED = 1111;
    static final int EMAIL_TAKEN = 1302;

    private final MakerServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private int nextId = 1;

    AccountService(MakerServer server) {
        this.server = server;
        server.route("user/login", p -> signIn(login(p)));
        server.route("sms/send", p -> sendCode(p.get("phone"), p.get("type")));
        server.route("email/sendCode", p -> {
            if (find("email", p.get("email")) != null) {
                throw new MakerServer.Refusal(4444, "该邮箱已注册");
            }
            return sendCode(p.get("email"), "email");
        });
        server.route("user/register", p -> {
            boolean byEmail = "3".equals(p.get("type"));
            String field = byEmail ? "email" : "mobile";
            check(p.get("token"), p.get("account"), p.get("code"), byEmail ? 4444 : WRONG_CODE);
            if (find(field, p.get("account")) != null) {
                throw new MakerServer.Refusal(byEmail ? REFUSED : ALREADY_USED, "账号已存在");
            }
            JsonObject user = create(byEmail ? 3 : -1);
            user.addProperty(field, p.get("account"));
            user.addProperty("account", p.get("account"));
            passwords.put(id(user), p.get("pwd"));
            return signIn(user).get("user");
        });
        server.route("user/resetPassword", p -> {
            check(p.get("token"), p.get("phone"), p.get("code"), WRONG_CODE);
            JsonObject user = find("mobile", p.get("phone"));
            if (user == null) {
                throw new MakerServer.Refusal(NOT_REGISTERED, "账号未注册");
            }
            passwords.put(id(user), p.get("pwd"));
            return withVipTime(user);
        });
        server.route("user/bindPhone", p -> {
            JsonObject user = signedIn(p);
            check(p.get("token"), p.get("phone"), p.get("code"), WRONG_CODE);
            JsonObject owner = find("mobile", p.get("phone"));
            if (owner != null && owner != user) {
                throw new MakerServer.Refusal(ALREADY_USED, "该手机号已绑定其他账号");
            }
            user.addProperty("mobile", p.get("phone"));
            return user;
        });
        server.route("email/send", p -> {
            JsonObject user = signedIn(p);
            JsonObject owner = find("email", p.get("email"));
            if (owner != null && owner != user) {
                throw new MakerServer.Refusal(EMAIL_TAKEN, "该邮箱已绑定其他账号");
            }
            user.addProperty("email", p.get("email"));
            deliver(p.get("email"), "your e-mail is bound to account " + id(user));
            return "sent";
        });
        server.route("user/info", this::signedIn);
        server.route("user/update", p -> {
            JsonObject user = signedIn(p);
            String name = p.get("name");
            if (name != null) {
                JsonObject owner = find("e_name", name);
                if (owner != null && owner != user) {
                    throw new MakerServer.Refusal(ALREADY_USED, "昵称已被使用");
                }
                user.addProperty("e_name", name);
            }
            for (String[] field : new String[][]{{"head", "e_image"}, {"head_source", "e_image_type"}, {"email", "email"}, {"birthday", "e_birthday"}}) {
                if (p.get(field[0]) != null) {
                    user.addProperty(field[1], p.get(field[0]));
                }
            }
            user.addProperty("e_sex", Integer.parseInt(p.getOrDefault("sex", "-1")));
            return user;
        });
        server.route("user/logout", p -> {
            signedIn(p);
            signOut(p);
            return "signed out";
        });
        server.route("email/sendResetPassword", p -> {
            JsonObject user = find("email", p.get("email"));
            if (user == null) {
                throw new MakerServer.Refusal(REFUSED, "邮箱未注册");
            }
            String password = Integer.toString(100000 + random.nextInt(900000));
            passwords.put(id(user), password);
            deliver(p.get("email"), "your new password is " + password);
            return "sent";
        });
    }

    private static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private JsonObject create(int loginWay) {
        JsonObject user = new JsonObject();
        user.addProperty("id", Integer.toString(nextId++));
        user.addProperty("login_way", loginWay);
        user.addProperty("mobile", "");
        user.addProperty("e_sex", -1);
        accounts.put(id(user), user);
        return user;
    }

    JsonObject find(String field, String value) {
        for (JsonObject user : accounts.values()) {
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The account of the request's sign-in token.
     */
    JsonObject signedIn(Map<String, String> p) throws MakerServer.Refusal {
        String id = sessions.get(p.get("user_token"));
        if (id == null) {
            throw new MakerServer.Refusal(REFUSED, "请先登录");
        }
        return withVipTime(accounts.get(id));
    }

    /**
     * The user with its VIP state and days as of now: the calendar days from today to the day its
     * VIP time ends, negative once that day has passed.
     */
    JsonObject withVipTime(JsonObject user) {
        if (user.has("expired_at")) {
            long end = VipService.parseTime(user.get("expired_at").getAsString());
            user.addProperty("valid_days", ChronoUnit.DAYS.between(day(server.now()), day(end)));
            user.addProperty("vip", end > server.now());
        }
        return user;
    }

    private static LocalDate day(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    void signOut(Map<String, String> p) {
        sessions.remove(p.get("user_token"));
    }

    private JsonObject login(Map<String, String> p) throws MakerServer.Refusal {
        int type = Integer.parseInt(p.get("type"));
        if (type == -1 || type == 3) {
            JsonObject user = find(type == 3 ? "email" : "mobile", p.get("account"));
            if (user == null || !passwords.get(id(user)).equals(p.get("pwd"))) {
                throw new MakerServer.Refusal(REFUSED, "账号或密码错误");
            }
            return user;
        }
        // A third-party sign-in names the provider's user by what its SDK handed over.
        String providerId = type + ":" + p.get("third_id");
        if (p.get("third_id") == null || p.get("third_id").isEmpty()) {
            throw new MakerServer.Refusal(4444, "第三方登录失败");
        }
        JsonObject user = find("other_account", providerId);
        if (user == null) {
            user = create(type);
            user.addProperty("other_account", providerId);
        }
        return user;
    }

    private JsonObject signIn(JsonObject user) {
        withVipTime(user);
        String token = UUID.randomUUID().toString();
        sessions.put(token, id(user));
        user.addProperty("user_token", token);
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        answer.addProperty("first_login", false);
        return answer;
    }

    /**
     * Makes a code for the address and answers the token that must come back with it.
     */
    private String sendCode(String address, String type) throws MakerServer.Refusal {
        if ("0".equals(type) && find("mobile", address) != null) {
            throw new MakerServer.Refusal(ALREADY_USED, "该手机号已注册");
        }
        if ("3".equals(type) && find("mobile", address) == null) {
            throw new MakerServer.Refusal(NOT_REGISTERED, "该手机号未注册");
        }
        String code = Integer.toString(100000 + random.nextInt(900000));
        String token = UUID.randomUUID().toString();
        codes.put(token, new String[]{address, code});
        deliver(address, "your code is " + code);
        outbox.put(address, code);
        return token;
    }

    /**
     * Refuses with the given code unless the code sent to the address comes back with its token.
     */
    private void check(String token, String address, String code, int refusal) throws MakerServer.Refusal {
        String[] sent = token == null ? null : codes.get(token);
        if (sent == null || !sent[0].equals(address) || !sent[1].equals(code)) {
            throw new MakerServer.Refusal(refusal, "验证码错误");
        }
        codes.remove(token);
    }

    private void deliver(String address, String message) {
        System.out.println("[stand-in server] to " + address + ": " + message);
    }

    String lastCodeSentTo(String address) {
        return outbox.get(address);
    }
}
