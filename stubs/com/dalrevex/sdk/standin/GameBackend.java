/*
 * Stand-in for the SDK's game platform backend: a small in-memory HTTP server (bound to this
 * machine's loopback address) that serves the paths the SDK calls, in the reply envelope
 * {"code", "message", "data"}. Every answer is computed from the request and the server's own
 * state: visitor accounts keyed by the deviceId header, e-mail accounts with passwords, tokens it
 * issues (sent back as "authorization: gt <token>"), e-mail codes (kept in a mailbox a test can
 * read), bindings, orders and receipts, pre-report tasks and counted logs. It ignores "sign".
 */
package com.dalrevex.sdk.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class GameBackend {

    /** One request as the server saw it: header names lower-case, parameters from query or JSON body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>();
        public final JsonObject params;

        Request(String method, String path, JsonObject params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        int num(String key) {
            String s = str(key);
            return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        }
    }

    private interface Handler {
        Object handle(Request r);
    }

    /** An answer with a non-zero code. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Account {
        String userId, deviceId, email, password, nickname, avatar, sourceType, cloudData;
        long regTime, deleteTime;
        int logins;
        JsonObject role = new JsonObject();
        final Map<String, String> bindings = new TreeMap<>();
        final Map<String, String> ids = new TreeMap<>();
        final Set<String> claimed = new HashSet<>();
        final List<JsonObject> messages = new ArrayList<>();
    }

    private static final class Order {
        String orderId, userId, skuId, currency, payWay, amount;
        boolean verified;
    }

    private static final class Task {
        String taskId, userId;
        int status;
        JsonObject json;
    }

    private static final Set<String> EU = new HashSet<>(Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE",
            "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL",
            "PT", "RO", "SE", "SI", "SK"));
    private static final String[] CONSENT_TYPES = {"ad_storage", "analytics_storage", "ad_user_data", "ad_personalization"};

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> visitors = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<String>> mailbox = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedReceipts = new HashSet<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final Map<String, JsonObject> consents = new HashMap<>();
    private final Map<String, Integer> consentQueries = new HashMap<>();
    private final Set<String> kolRoles = new HashSet<>();
    private final List<JsonObject> announcements = new ArrayList<>();
    private final Map<String, Integer> logCounts = new HashMap<>();
    private final Map<String, List<String>> logs = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private int nextUser = 100001, nextOrder = 1, nextTask = 1, nextMessage = 1;
    private long clockOffset;
    private String psts = "1";
    private JsonArray pstChannels = new JsonArray();

    /** Starts on the given port of the loopback address (0: any free port). */
    public GameBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        addAnnouncement("Welcome", "The servers are open.");
        addAnnouncement("Maintenance", "Maintenance on Monday, 02:00-04:00.");
        addAnnouncement("Event", "Double rewards this weekend.");
        routes();
        server.start();
    }

    /** Runs the server until the process ends; the port is the first argument (default: any). */
    public static void main(String[] args) throws IOException {
        GameBackend backend = new GameBackend(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets how far (seconds) the server's clock runs ahead of this machine's. */
    public synchronized void setClockOffset(long seconds) {
        clockOffset = seconds;
    }

    /**
     * The operator's payment setup that checkPst answers with: psts "1" Google Play only, "2" web
     * pay, "3" the channel screen offering these channels (icon, name, ad, pid, spw, pw, cft).
     */
    public synchronized void setPaySetup(String mode, JsonArray channels) {
        psts = mode;
        pstChannels = channels.deepCopy();
    }

    /** The codes mailed to an address, oldest first. */
    public synchronized List<String> mailbox(String email) {
        return new ArrayList<>(mailbox.getOrDefault(email, new ArrayList<>()));
    }

    /** How many log uploads a path (e.g. "/sdklog/v1/") accepted, and their "logs" texts. */
    public synchronized int logCount(String path) {
        return logCounts.getOrDefault(path, 0);
    }

    public synchronized List<String> logs(String path) {
        return new ArrayList<>(logs.getOrDefault(path, new ArrayList<>()));
    }

    /** The requests received on a path, oldest first. */
    public synchronized List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    /** Status of a pre-report task: 0 new, 1 taken by the SDK, 2 reported; -1 unknown. */
    public synchronized int taskStatus(String taskId) {
        Task task = tasks.get(taskId);
        return task == null ? -1 : task.status;
    }

    private void addAnnouncement(String title, String content) {
        JsonObject announcement = new JsonObject();
        announcement.addProperty("id", announcements.size() + 1);
        announcement.addProperty("title", title);
        announcement.addProperty("content", content);
        announcement.addProperty("time", System.currentTimeMillis() / 1000);
        announcements.add(0, announcement);
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject params = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String body = read(ex.getRequestBody());
        if (!body.trim().isEmpty()) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } catch (RuntimeException e) {
                reply(ex, 400, 400, "Body is not a JSON object", null);
                return;
            }
        }
        Request r = new Request(ex.getRequestMethod(), path, params);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        synchronized (this) {
            requests.add(r);
            Handler handler = handlers.get(path);
            if (handler == null) {
                reply(ex, 404, 404, "No such path: " + path, null);
                return;
            }
            try {
                Object data = handler.handle(r);
                reply(ex, 200, 0, "success", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            } catch (Fail f) {
                reply(ex, 200, f.code, f.getMessage(), null);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private void reply(HttpExchange ex, int status, int code, String message, JsonElement data) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("data", data);
        byte[] bytes = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(String sourceType) {
        Account account = new Account();
        account.userId = String.valueOf(nextUser++);
        account.sourceType = sourceType;
        account.nickname = "Player" + account.userId;
        account.avatar = getBaseUrl() + "/avatar/1.png";
        account.regTime = System.currentTimeMillis() / 1000;
        accounts.put(account.userId, account);
        addMessage(account, "Welcome", "Welcome, " + account.nickname + "!");
        addTask(account, 1, "register", "af_complete_registration", "fb_mobile_complete_registration", "sign_up", null);
        return account;
    }

    /** The account whose token the authorization header carries; code 101 otherwise. */
    private Account user(Request r) {
        String userId = tokens.get(token(r));
        Account account = userId == null ? null : accounts.get(userId);
        if (account == null) throw new Fail(101, "Token is invalid, please sign in again");
        return account;
    }

    private static String token(Request r) {
        String auth = r.headers.getOrDefault("authorization", "");
        return auth.startsWith("gt ") ? auth.substring(3) : auth;
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email.equalsIgnoreCase(account.email)) return account;
        }
        return null;
    }

    private Account byBinding(String type, String openId) {
        for (Account account : accounts.values()) {
            if (openId.equals(account.bindings.get(type))) return account;
        }
        return null;
    }

    /** Uses up the last code mailed to the address; code 1004 when it does not match. */
    private void checkCode(String email, String code) {
        if (code.isEmpty() || !code.equals(codes.get(email.toLowerCase(Locale.ROOT)))) {
            throw new Fail(1004, "Verification code is wrong or expired");
        }
        codes.remove(email.toLowerCase(Locale.ROOT));
    }

    private JsonObject info(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("nickname", account.nickname);
        info.addProperty("avatar", account.avatar);
        info.addProperty("email", account.email);
        info.addProperty("account", account.email);
        info.addProperty("level", String.valueOf(level(account)));
        return info;
    }

    /** The level rises with each verified order. */
    private int level(Account account) {
        int level = 1;
        for (Order order : orders.values()) {
            if (order.verified && order.userId.equals(account.userId)) level++;
        }
        return level;
    }

    /** Issues a token and answers with the signed-in user. */
    private JsonObject login(Account account, boolean created, String requestType) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, account.userId);
        account.logins++;
        return userJson(account, token, created, requestType);
    }

    private JsonObject userJson(Account account, String token, boolean created, String requestType) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", account.userId);
        u.addProperty("token", token);
        u.addProperty("deviceId", account.deviceId);
        u.addProperty("username", account.email != null ? account.email : account.userId);
        u.addProperty("email", account.email);
        u.addProperty("goat", account.email);
        u.addProperty("nick", account.nickname);
        u.addProperty("avatar", account.avatar);
        u.addProperty("create", created);
        u.addProperty("new_bind", created);
        u.addProperty("request_type", requestType);
        u.addProperty("source_type", account.sourceType);
        u.addProperty("reg_time", String.valueOf(account.regTime));
        u.add("goatInfo", info(account));
        JsonArray binds = new JsonArray();
        if (account.email != null) binds.add("goat");
        for (String type : account.bindings.keySet()) binds.add(type);
        u.add("bind_list", binds);
        return u;
    }

    /** Signs in the account bound to (type, openId), creating it on first use. */
    private JsonObject thirdLogin(String type, String openId, String requestType) {
        if (openId.isEmpty()) throw new Fail(1010, "Missing third-party id");
        Account account = byBinding(type, openId);
        boolean created = account == null;
        if (created) {
            account = newAccount(type);
            account.bindings.put(type, openId);
        }
        return login(account, created, requestType);
    }

    private void bind(Account account, String type, String openId) {
        if (openId.isEmpty()) throw new Fail(1010, "Missing third-party id");
        Account owner = byBinding(type, openId);
        if (owner != null && owner != account) throw new Fail(1021, "This " + type + " account is bound to another user");
        account.bindings.put(type, openId);
    }

    private void addMessage(Account account, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMessage++);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("read", false);
        m.addProperty("time", System.currentTimeMillis() / 1000);
        m.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        account.messages.add(0, m);
    }

    private int unread(Account account) {
        int n = 0;
        for (JsonObject m : account.messages) {
            if (!m.get("read").getAsBoolean()) n++;
        }
        return n;
    }

    /** Queues a pre-report task: the same event under each third party's name. */
    private void addTask(Account account, int type, String name, String af, String fb, String fa, Order order) {
        Task task = new Task();
        task.taskId = "T" + nextTask++;
        task.userId = account.userId;
        task.json = new JsonObject();
        task.json.addProperty("taskId", task.taskId);
        task.json.addProperty("eventType", type);
        task.json.addProperty("eventName", name);
        String[][] names = {{"appsflyer", af}, {"facebook", fb}, {"firebase", fa}};
        for (String[] n : names) {
            JsonObject e = new JsonObject();
            e.addProperty("event_name", n[1]);
            if (order != null) {
                e.addProperty("revenue", order.amount);
                e.addProperty("currency", order.currency);
                e.addProperty("order_id", order.orderId);
            }
            task.json.add(n[0], e);
        }
        tasks.put(task.taskId, task);
    }

    // ---------------------------------------------------------------- routes

    private void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void routes() {
        on("/api/v1/visitorLogin", r -> {
            String deviceId = r.headers.getOrDefault("deviceid", "");
            if (deviceId.isEmpty()) throw new Fail(1001, "Missing deviceId");
            Account account = accounts.get(visitors.getOrDefault(deviceId, ""));
            boolean created = account == null;
            if (created) {
                account = newAccount("visitor");
                account.deviceId = deviceId;
                visitors.put(deviceId, account.userId);
            }
            return login(account, created, "visitor");
        });
        on("/api/v1/login", r -> {
            Account account = byEmail(r.str("username"));
            if (account == null || account.password == null || !account.password.equals(r.str("password"))) {
                throw new Fail(1002, "Wrong account or password");
            }
            return login(account, false, "account");
        });
        on("/api/v1/tokenRefresh", r -> {
            Account account = user(r);
            account.logins++;
            return userJson(account, token(r), false, "token");
        });
        on("/api/v1/third/login", r -> {
            String type = r.str("type");
            JsonObject data = JsonParser.parseString(r.str("data").isEmpty() ? "{}" : r.str("data")).getAsJsonObject();
            if ("goat".equals(type)) {
                String email = data.has("email") ? data.get("email").getAsString() : "";
                boolean register = data.has("action") && "goat_register".equals(data.get("action").getAsString());
                if (register && byEmail(email) != null) throw new Fail(1020, "This e-mail is already registered");
                checkCode(email, data.has("captcha") ? data.get("captcha").getAsString() : "");
                // Registering binds the e-mail to the signed-in account when that one has none yet.
                String current = tokens.get(token(r));
                Account signedIn = current == null ? null : accounts.get(current);
                if (register && signedIn != null && signedIn.email == null) {
                    signedIn.email = email;
                    return login(signedIn, true, "goat");
                }
                Account account = byEmail(email);
                boolean created = account == null;
                if (created) {
                    account = newAccount("goat");
                    account.email = email;
                }
                return login(account, created, "goat");
            }
            String openId = data.has("open_id") ? data.get("open_id").getAsString()
                    : data.has("code") ? data.get("code").getAsString() : data.has("openId") ? data.get("openId").getAsString() : "";
            return thirdLogin(type, openId, type);
        });
        on("/api/v1/socialiteLogin", r -> thirdLogin(r.str("type"), r.str("openId"), r.str("type")));
        on("/api/v1/isNewUser", r -> {
            JsonObject o = new JsonObject();
            // A token it knows: that user's first sign-in; otherwise a device without an account (a first start)
            String userId = tokens.get(token(r));
            o.addProperty("new", userId != null ? accounts.get(userId).logins <= 1 : !visitors.containsKey(r.headers.getOrDefault("deviceid", "")));
            return o;
        });
        on("/api/v1/logOut", r -> {
            user(r);
            tokens.remove(token(r));
            return new JsonObject();
        });
        on("/api/v1/sendEmail", r -> {
            String email = r.str("email").toLowerCase(Locale.ROOT);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(1005, "Invalid e-mail address");
            // A bound address gets its code too (password reset); /api/v1/binding refuses a taken one
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            codes.put(email, code);
            mailbox.computeIfAbsent(email, k -> new ArrayList<>()).add(code);
            return new JsonObject();
        });
        on("/api/v1/changePassword", r -> {
            Account account = user(r);
            if (account.password == null || !account.password.equals(r.str("password"))) throw new Fail(1003, "Wrong password");
            account.password = r.str("newPassword");
            return new JsonObject();
        });
        on("/api/v1/resetPassword", r -> {
            Account account = byEmail(r.str("username"));
            if (account == null) throw new Fail(1006, "No such account");
            checkCode(account.email, r.str("captcha"));
            account.password = r.str("password");
            return new JsonObject();
        });
        on("/api/v1/binding", r -> {
            Account account = user(r);
            if (r.params.has("username")) {
                String email = r.str("username");
                if (byEmail(email) != null) throw new Fail(1020, "This e-mail is already bound");
                checkCode(email, r.str("captcha"));
                account.email = email;
                account.password = r.str("password");
            } else {
                bind(account, r.str("type"), r.str("openId").isEmpty() ? r.str("code") : r.str("openId"));
            }
            return userJson(account, token(r), false, "bind");
        });
        on("/api/v1/checkBind", r -> {
            Account account = user(r);
            JsonObject data = JsonParser.parseString(r.str("data").isEmpty() ? "{}" : r.str("data")).getAsJsonObject();
            String type = r.str("type");
            boolean current;
            if ("goat".equals(type)) {
                checkCode(account.email == null ? "" : account.email, data.has("captcha") ? data.get("captcha").getAsString() : "");
                current = true;
            } else if ("common".equals(type)) {
                current = account.password != null && data.has("password") && account.password.equals(data.get("password").getAsString());
            } else {
                String id = data.has("open_id") ? "open_id" : data.has("code") ? "code" : "openId";
                current = data.has(id) && data.get(id).getAsString().equals(account.bindings.get(type));
            }
            JsonObject o = new JsonObject();
            o.addProperty("isCurrentUser", current);
            return o;
        });
        // A requested deletion takes effect 15 days later; until then (regret_time) it can be
        // withdrawn. Before a request, regret_time is the deadline a request made now would get.
        Handler deletion = r -> {
            Account account = user(r);
            long later = System.currentTimeMillis() / 1000 + 15 * 24 * 3600;
            if ("POST".equals(r.method)) account.deleteTime = later;
            JsonObject o = new JsonObject();
            o.addProperty("delete_time", account.deleteTime);
            o.addProperty("regret_time", account.deleteTime > 0 ? account.deleteTime : later);
            return o;
        };
        on("/api/v1/canDeleteAccount", deletion);
        on("/api/v1/deleteAccount", deletion);
        on("/api/v1/userAccount", r -> {
            Account account = user(r);
            if ("POST".equals(r.method)) {
                if (!r.str("avatar").isEmpty()) account.avatar = r.str("avatar");
                if (!r.str("nickname").isEmpty()) account.nickname = r.str("nickname");
            }
            return info(account);
        });
        on("/api/v1/userAccount/avatars", r -> {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 6; i++) list.add(getBaseUrl() + "/avatar/" + i + ".png?size=" + r.num("width") + "x" + r.num("height"));
            JsonObject o = new JsonObject();
            o.add("avatars", list);
            return o;
        });
        on("/api/v1/userAccount/gameList", r -> {
            JsonObject g = new JsonObject();
            g.addProperty("id", 1);
            g.addProperty("game_id", r.headers.getOrDefault("gameid", ""));
            g.addProperty("app_id", r.headers.getOrDefault("appid", ""));
            g.addProperty("package_name", r.headers.getOrDefault("packagename", ""));
            g.addProperty("name", "Game " + g.get("game_id").getAsString());
            g.addProperty("is_bind", user(r).email != null);
            JsonArray list = new JsonArray();
            list.add(g);
            return list;
        });
        on("/api/v1/userInfo", r -> {
            user(r).cloudData = r.str("info");
            return new JsonObject();
        });
        on("/api/v1/userRole", r -> {
            user(r).role = r.params;
            return new JsonObject();
        });
        on("/user/v1/userAccount/hasMessage", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("hasMessage", unread(user(r)) > 0);
            o.addProperty("count", unread(user(r)));
            return o;
        });
        on("/user/v1/userAccount/messages", r -> {
            List<JsonObject> all = user(r).messages;
            int size = Math.max(1, r.num("pageSize")), page = Math.max(1, r.num("page"));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("total", all.size());
            return o;
        });
        on("/user/v1/userAccount/message", r -> {
            for (JsonObject m : user(r).messages) {
                if (m.get("id").getAsInt() == r.num("msgId")) {
                    m.addProperty("read", true);
                    return m;
                }
            }
            throw new Fail(1040, "No such message");
        });
        on("/api/v1/userAccount/levelInfo", r -> {
            Account account = user(r);
            JsonObject icon = new JsonObject();
            for (String side : new String[]{"left", "right"}) {
                for (String state : new String[]{"can", "has", "no"}) {
                    icon.addProperty(side + "_" + state, getBaseUrl() + "/welfare/" + side + "_" + state + ".png");
                }
            }
            JsonArray levels = new JsonArray();
            for (int level = 1; level <= 5; level++) {
                JsonObject l = new JsonObject();
                l.addProperty("level", level);
                l.addProperty("left_status", level > level(account) ? 0 : account.claimed.contains(level + ":1") ? 2 : 1);
                l.addProperty("right_status", level > level(account) ? 0 : account.claimed.contains(level + ":2") ? 2 : 1);
                levels.add(l);
            }
            JsonObject o = new JsonObject();
            o.add("icon", icon);
            o.add("level_list", levels);
            return o;
        });
        on("/api/v1/userAccount/earnReward", r -> {
            Account account = user(r);
            if (r.num("level") > level(account)) throw new Fail(1031, "Level not reached");
            if (!account.claimed.add(r.num("level") + ":" + r.num("levelType"))) throw new Fail(1032, "Reward already claimed");
            return "Reward of level " + r.num("level") + " sent to role " + r.str("roleId");
        });
        on("/pf/v1/kolReward", r -> {
            user(r);
            if (!kolRoles.add(r.str("serverId") + "/" + r.str("roleId"))) throw new Fail(10003, "Reward already applied");
            return new JsonObject();
        });
        on("/api/v1/order", r -> {
            Order o = new Order();
            o.orderId = String.format(Locale.ROOT, "SO%08d", nextOrder++);
            o.userId = user(r).userId;
            o.skuId = r.str("skuId");
            o.amount = r.str("amount");
            o.currency = r.str("currency");
            o.payWay = r.str("payWay");
            orders.put(o.orderId, o);
            return orderJson(o);
        });
        on("/api/v1/verify", r -> {
            Account a = user(r);
            JsonObject receipt;
            try {
                receipt = JsonParser.parseString(r.str("receiptData")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(1013, "Receipt is not readable");
            }
            String productId = receipt.has("productId") ? receipt.get("productId").getAsString() : "";
            String purchase = receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : r.str("receiptData");
            Order o = orders.get(r.str("orderId"));
            if (r.params.has("orderId")) {
                if (o == null || !o.userId.equals(a.userId)) throw new Fail(1012, "No such order");
                if (o.verified) throw new Fail(1014, "Order already confirmed");
                if (!productId.isEmpty() && !productId.equals(o.skuId)) throw new Fail(1015, "Receipt is for another product");
            } else {
                if (usedReceipts.contains(purchase)) throw new Fail(1014, "Order already confirmed");
                o = new Order();
                o.orderId = String.format(Locale.ROOT, "SO%08d", nextOrder++);
                o.userId = a.userId;
                o.skuId = productId;
                o.payWay = "GooglePlay";
                orders.put(o.orderId, o);
            }
            if (!usedReceipts.add(purchase)) throw new Fail(1014, "Order already confirmed");
            o.verified = true;
            addTask(a, 2, "purchase", "af_purchase", "fb_mobile_purchase", "purchase", o);
            return orderJson(o);
        });
        on("/api/v1/checkPst", r -> {
            user(r);
            JsonObject o = new JsonObject();
            o.addProperty("psts", psts);
            if ("3".equals(psts)) o.add("pstChannelList", pstChannels.deepCopy());
            return o;
        });
        on("/api/v1/config", r -> {
            String base = getBaseUrl() + "/web/";
            JsonObject c = new JsonObject();
            c.addProperty("timestamp", System.currentTimeMillis() / 1000 + clockOffset);
            c.addProperty("cs_url", base + "cs/" + r.str("gameKey"));
            c.addProperty("gt_url", base + "account?game=" + r.str("gameKey"));
            c.addProperty("gt_py_url", base + "topup/" + r.str("gameKey"));
            c.addProperty("game_url", base + "games");
            c.addProperty("privacy_agreement_url", base + "privacy");
            c.addProperty("service_agreement_url", base + "terms");
            c.addProperty("upload_track_event", true);
            c.addProperty("can_recharge", true);
            c.addProperty("review_status", 0);
            return c;
        });
        on("/api/v1/updateApp", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("updateType", 0);
            o.addProperty("versionCode", r.str("versionCode"));
            return o;
        });
        on("/api/v1/ipInfo", r -> {
            String country = country(r);
            JsonObject c = new JsonObject();
            c.addProperty("code", country);
            JsonObject o = new JsonObject();
            o.addProperty("is_oversea", "CN".equals(country) ? 0 : 1);
            o.add("country", c);
            return o;
        });
        on("/pf/v1/privacy/verifyEUAddress", r -> consent(r, r.headers.getOrDefault("deviceid", "")));
        on("/pf/v1/privacy/verifySetting", r -> {
            JsonObject choices = new JsonObject();
            for (JsonElement e : JsonParser.parseString(r.str("settings")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                choices.addProperty(item.get("type").getAsString(), item.get("value").getAsInt());
            }
            consents.put(r.headers.getOrDefault("deviceid", ""), choices);
            return new JsonObject();
        });
        on("/api/loadPost/client", r -> announcements.isEmpty() ? new JsonObject() : announcements.get(0));
        on("/fe/notification/getList", r -> {
            int size = Math.max(1, r.num("pageSize")), page = Math.max(1, r.num("pageIndex"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(announcements.size(), page * size); i++) list.add(announcements.get(i));
            JsonObject o = new JsonObject();
            o.add("list", list);
            o.addProperty("total", announcements.size());
            return o;
        });
        on("/fe/notification/getDetail", r -> {
            for (JsonObject announcement : announcements) {
                if (announcement.get("id").getAsInt() == r.num("announcementId")) return announcement;
            }
            throw new Fail(1041, "No such announcement");
        });
        on("/api/customerComment/getUnread", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("unread", unread(user(r)));
            return o;
        });
        on("/pf/v1/shareConfig", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("link", getBaseUrl() + "/share/" + r.str("shareName") + "?role=" + r.str("roleId"));
            JsonObject o = new JsonObject();
            o.addProperty("text", "Join me in the game! (" + r.str("shareName") + ")");
            o.add("parameters", p);
            return o;
        });
        on("/pf/v1/translate", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("source", r.str("sourceLanguage").isEmpty() ? "auto" : r.str("sourceLanguage"));
            o.addProperty("source_text", r.str("content"));
            o.addProperty("target", r.str("targetLanguage"));
            o.addProperty("target_text", "[" + r.str("targetLanguage") + "] " + r.str("content"));
            return o;
        });
        Handler thirdId = r -> {
            String key = r.path.substring("/api/v1/".length(), r.path.lastIndexOf('/'));
            Map<String, JsonElement> fields = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : r.params.entrySet()) fields.put(e.getKey(), e.getValue());
            fields.remove("userId");
            user(r).ids.put(key, gson.toJson(fields));
            return new JsonObject();
        };
        on("/api/v1/adjust/upload", thirdId);
        on("/api/v1/appsflyer/upload", thirdId);
        on("/api/v1/firebase/upload", thirdId);
        Handler log = r -> {
            logCounts.merge(r.path, 1, Integer::sum);
            logs.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r.str("logs"));
            return "received " + logCounts.get(r.path);
        };
        on("/sdklog/v1/", log);
        on("/sdkhblog/v1/", log);
        on("/event/v1/configs", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("interval", 1);
            o.addProperty("initPolling", 1000);
            o.addProperty("polling", 60000);
            return o;
        });
        on("/event/v1/prepareReportTask", r -> {
            Account account = user(r);
            JsonArray list = new JsonArray();
            for (Task task : tasks.values()) {
                if (task.userId.equals(account.userId) && task.status == 0) list.add(task.json);
            }
            return list;
        });
        on("/event/v1/updateTaskStatus", r -> {
            Account account = user(r);
            int updated = 0;
            for (JsonElement id : JsonParser.parseString(r.str("taskIds")).getAsJsonArray()) {
                Task task = tasks.get(id.getAsString());
                if (task != null && task.userId.equals(account.userId) && r.num("taskStatus") > task.status) {
                    task.status = r.num("taskStatus");
                    updated++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("updated", updated);
            return o;
        });
    }

    private JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("orderId", o.orderId);
        j.addProperty("skuId", o.skuId);
        j.addProperty("amount", o.amount);
        j.addProperty("currency", o.currency);
        j.addProperty("payWay", o.payWay);
        j.addProperty("status", o.verified ? 1 : 0);
        if (!"GooglePlay".equals(o.payWay)) j.addProperty("pwdUrl", getBaseUrl() + "/web/pay/" + o.orderId);
        return j;
    }

    /** Region of the language header (e.g. "de_DE" gives "DE"). */
    private static String country(Request r) {
        String language = r.headers.getOrDefault("language", "");
        int cut = Math.max(language.indexOf('_'), language.indexOf('-'));
        return cut < 0 ? "" : language.substring(cut + 1).toUpperCase(Locale.ROOT);
    }

    /** Consent state of a device: in the EU by region; the dialog shows until a choice is stored. */
    private JsonObject consent(Request r, String deviceId) {
        JsonObject choices = consents.get(deviceId);
        int times = consentQueries.merge(deviceId, 1, Integer::sum) - 1;
        JsonArray items = new JsonArray();
        for (String type : CONSENT_TYPES) {
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("item_title", type.replace('_', ' '));
            item.addProperty("item_button", String.valueOf(choices != null && choices.has(type) ? choices.get(type).getAsInt() : 2));
            items.add(item);
        }
        JsonObject setting = new JsonObject();
        setting.addProperty("setting_title", "Privacy settings");
        setting.add("content_setting_list", items);
        JsonObject index = new JsonObject();
        index.addProperty("title", "Your privacy");
        index.addProperty("content", "We use data to run and improve the game.");
        JsonObject content = new JsonObject();
        content.addProperty("language", r.headers.getOrDefault("language", ""));
        content.add("content_index", index);
        content.add("content_setting", setting);
        JsonObject o = new JsonObject();
        o.addProperty("in_eu", EU.contains(country(r)) ? 2 : 1);
        o.addProperty("country", country(r));
        o.addProperty("show_win", choices == null ? 2 : 1);
        o.addProperty("show_times", times);
        o.addProperty("af_data_return_status", choices == null ? 1 : 2);
        o.add("content_info", content);
        return o;
    }
}
