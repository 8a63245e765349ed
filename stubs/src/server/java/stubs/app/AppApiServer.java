/*
 * Stand-in for the app's backend, which can't be had here: the REST API that client/Api.java calls
 * (https://app.example/service/mp/api/*.php), the web pages that MainActivity opens
 * (service.example/mp/user/*.php, company.example/company/), the version file
 * (mp/app_version/version_info.txt), the e-receipt service (view.ireceipt.center egid/token and
 * egid/{memberId}) and the image and flyer hosts (placeholder PNGs and PDFs, one colour each). One
 * HTTP server on 127.0.0.1 serves them all under the paths they have there.
 * It keeps members, favourites, coupons, coins, lottery entries, settings and push keys in memory,
 * seeded from app/seed.json, and does each endpoint's work on them.
 *
 * Start: java -cp <test class path> stubs.app.AppApiServer [port]; then the app's API base URL is
 * http://127.0.0.1:<port>/service/mp/ (system property jp.co.welroro.api.url), and the image hosts
 * (jp.co.welroro.coupon.host, .notice.host, .flyer.host) are http://127.0.0.1:<port>.
 */
package stubs.app;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.SecretKey;
import javax.imageio.ImageIO;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

public class AppApiServer {
    private static final String API = "/service/mp/api/";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int SUCCESS = 200;
    private static final int REQUEST_ERR = 400;
    private static final int AUTH_ERR = 401;
    private static final int MAX_FAVORITES = 3;
    private static final String JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";

    private final HttpServer server;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();

    private final List<Member> members = new ArrayList<>();
    private final Map<Integer, JsonObject> stores = new HashMap<>();
    private final Map<String, String[]> couponTokens = new HashMap<>();
    private final Map<String, String> receiptTokens = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private int nextCustomer = 100;

    /** One member of the service; guests have no e-mail and login state 0. */
    static class Member {
        String uuid;
        String customerId;
        String mailAddress;
        String password;
        long loginState;
        int coinBalance;
        String lastUseDate;
        final List<Integer> favorites = new ArrayList<>();
        final List<JsonObject> coinHistories = new ArrayList<>();
        final List<String> lotteryEntries = new ArrayList<>();
        JsonObject lotteryWin;
        boolean lotteryWinSeen;
        final int[] settings = {1, 1, 1, 1, 0};
        final Set<String> pushKeys = new LinkedHashSet<>();
        final Set<String> seen = new LinkedHashSet<>();
        final Map<Integer, Integer> reserved = new HashMap<>();
    }

    public AppApiServer(int port) throws IOException {
        try (InputStream in = AppApiServer.class.getResourceAsStream("/app/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            stores.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("members")) {
            members.add(member(e.getAsJsonObject()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static AppApiServer start(int port) throws IOException {
        AppApiServer s = new AppApiServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        AppApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("App API stand-in: " + s.apiUrl());
    }

    /** http://127.0.0.1:port/, the host of the web pages, version file and e-receipt service. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The base URL of the REST API, for jp.co.welroro.api.url. */
    public String apiUrl() {
        return baseUrl() + "service/mp/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The push common keys registered for a uuid. */
    public synchronized Set<String> pushKeys(String uuid) {
        Member m = byUuid(uuid);
        return m == null ? new LinkedHashSet<>() : new LinkedHashSet<>(m.pushKeys);
    }

    /** A member's notification settings: coupon, notice, flyer, lottery push and location, 0 or 1. */
    public synchronized int[] settings(String uuid) {
        return byUuid(uuid).settings.clone();
    }

    /** Publishes a new app version in the version file, as a release does. */
    public synchronized void setAppVersion(String android) {
        seed.getAsJsonObject("app_version").addProperty("android", android);
    }

    private Member member(JsonObject o) {
        Member m = new Member();
        m.uuid = o.get("uuid").getAsString();
        m.customerId = o.get("customer_id").getAsString();
        m.mailAddress = o.get("mail_address").getAsString();
        m.password = o.get("password").getAsString();
        m.loginState = o.get("login_state").getAsLong();
        m.coinBalance = o.get("coin_balance").getAsInt();
        if (o.has("last_use_days_ago")) {
            m.lastUseDate = format(daysAgo(o.get("last_use_days_ago").getAsInt()), DATE_TIME);
        }
        for (JsonElement f : array(o, "favorites")) {
            m.favorites.add(f.getAsInt());
        }
        for (JsonElement h : array(o, "coin_histories")) {
            JsonObject history = h.getAsJsonObject().deepCopy();
            history.addProperty("date", format(daysAgo(history.remove("days_ago").getAsInt()), DATE_TIME));
            m.coinHistories.add(history);
        }
        for (JsonElement d : array(o, "lottery_entry_days_ago")) {
            m.lotteryEntries.add(format(daysAgo(d.getAsInt()), "yyyy-MM-dd"));
        }
        m.lotteryWin = o.has("lottery_win") ? o.getAsJsonObject("lottery_win") : null;
        return m;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private Member byUuid(String uuid) {
        for (Member m : members) {
            if (m.uuid.equals(uuid)) {
                return m;
            }
        }
        return null;
    }

    private Member byMail(String mail) {
        for (Member m : members) {
            if (mail != null && mail.equalsIgnoreCase(m.mailAddress)) {
                return m;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        try {
            if (path.startsWith(API)) {
                JsonObject req = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                json(ex, 200, api(path.substring(API.length()), req));
            } else if (path.equals("/egid/token")) {
                receiptToken(ex, form(body));
            } else if (path.startsWith("/egid/")) {
                receiptView(ex, path.substring("/egid/".length()));
            } else if (path.equals("/mp/app_version/version_info.txt")) {
                send(ex, 200, "text/plain", seed.get("app_version").toString());
            } else if (path.equals("/mp/user/SignUp.php")) {
                signUpPage(ex, form(body));
            } else if (path.equals("/mp/user/UserInfo.php")) {
                userInfoPage(ex, body);
            } else if (path.endsWith(".png")) {
                sendBytes(ex, "image/png", png(path));
            } else if (path.endsWith(".pdf")) {
                sendBytes(ex, "application/pdf", pdf(path));
            } else if (path.endsWith(".html")) {
                html(ex, 200, path.substring(1), "<p>Page " + path + " of the Welroro stores.</p>");
            } else if (seed.getAsJsonObject("pages").has(path.substring(1))) {
                String title = seed.getAsJsonObject("pages").get(path.substring(1)).getAsString();
                html(ex, 200, title, "<p>" + title + " of the Welroro members' service.</p>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            json(ex, 200, envelope(REQUEST_ERR, "bad request: " + e.getMessage(), null));
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(o));
    }

    private static void html(HttpExchange ex, int code, String title, String content) throws IOException {
        send(ex, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A placeholder image: one solid colour, which the path decides, so that images differ. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A placeholder one-page PDF with one grey rectangle. */
    private static byte[] pdf(String path) {
        String content = "0.6 g 50 50 495 742 re f";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A path in the seed that the app uses as is becomes a URL of this server. */
    private void absolute(JsonObject o, String key) {
        String value = str(o, key);
        if (value != null && value.startsWith("/")) {
            o.addProperty(key, baseUrl() + value.substring(1));
        }
    }

    private static JsonObject envelope(int status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        // Every reply carries a result, an empty object where there is nothing, as the app reads it.
        o.add("result", result != null ? result : new JsonObject());
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        return envelope(SUCCESS, "OK", result);
    }

    private static JsonObject list(String key, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject o = new JsonObject();
        o.add(key, array);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Integer num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : null;
    }

    /** The items from offset on, limit of them; no limit gives the rest. */
    private static List<JsonObject> page(List<JsonObject> items, JsonObject req) {
        int offset = num(req, "offset") == null ? 0 : Math.max(0, num(req, "offset"));
        int end = num(req, "limit") == null ? items.size() : offset + num(req, "limit");
        return new ArrayList<>(items.subList(Math.min(offset, items.size()), Math.min(end, items.size())));
    }

    private static List<JsonObject> select(JsonArray all, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all) {
            if (filter.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    private JsonObject userJson(Member m, String userType) {
        JsonObject u = new JsonObject();
        u.addProperty("uuid", m.uuid);
        u.addProperty("login_state", m.loginState);
        u.addProperty("customer_id", m.customerId);
        u.addProperty("mail_address", m.mailAddress);
        u.addProperty("user_type", userType);
        return u;
    }

    /** A 13-digit EAN code with its check digit, as the card's barcode shows it. */
    private String newCustomerId() {
        String digits = String.format("290000%06d", nextCustomer++);
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return digits + (10 - sum % 10) % 10;
    }

    // ------------------------------------------------------------------ REST API

    private JsonObject api(String name, JsonObject req) {
        switch (name) {
            case "guestUser.php": {
                Member m = new Member();
                m.uuid = UUID.randomUUID().toString();
                m.customerId = newCustomerId();
                m.loginState = 0;
                members.add(m);
                return ok(userJson(m, "guest"));
            }
            case "login.php": {
                String mail = str(req, "mail_address");
                String password = str(req, "password");
                if (mail == null || password == null) {
                    return envelope(REQUEST_ERR, "mail_address and password are required", null);
                }
                Member m = byMail(mail);
                if (m == null || !password.equals(m.password)) {
                    return envelope(AUTH_ERR, "The e-mail address or the password is wrong", null);
                }
                return ok(userJson(m, "registered_user"));
            }
            case "forgetPassword.php":
            case "forgetEmail.php": {
                Member m = byMail(str(req, "mail_address"));
                if (m == null) {
                    return envelope(REQUEST_ERR, "The e-mail address is not registered", null);
                }
                outbox.add(m.mailAddress + ": " + name);
                return envelope(SUCCESS, "A mail was sent to " + m.mailAddress, null);
            }
            case "signUp.php":
            case "updateUserInfo.php":
            case "zipAddress.php":
                return envelope(REQUEST_ERR, "Registration and user info are done on the web pages", null);
            default:
                break;
        }
        Member m = byUuid(str(req, "uuid"));
        if (m == null) {
            return envelope(AUTH_ERR, "Unknown user", null);
        }
        switch (name) {
            case "userInfo.php":
            case "checkUserEmail.php": {
                JsonObject r = new JsonObject();
                r.addProperty("mailaddress", m.mailAddress == null ? "" : m.mailAddress);
                return ok(r);
            }
            case "memberInfo.php": {
                if (!m.customerId.equals(str(req, "customer_id"))) {
                    return envelope(AUTH_ERR, "Unknown member", null);
                }
                JsonObject r = new JsonObject();
                r.addProperty("mail_address", m.mailAddress);
                return ok(r);
            }
            case "registTakeoverInfo.php": {
                Member from = byMail(str(req, "mail_address"));
                if (from == null || !from.password.equals(str(req, "password"))) {
                    return envelope(AUTH_ERR, "The e-mail address or the password is wrong", null);
                }
                // The member's data moves to this device's uuid and card number, which the app
                // keeps; the member it had is dropped.
                if (from != m) {
                    members.remove(m);
                    from.uuid = m.uuid;
                    from.customerId = m.customerId;
                }
                return ok(userJson(from, "registered_user"));
            }
            case "stores.php":
                return ok(list("stores", stores(req)));
            case "storeInfo.php":
                return storeInfo(num(req, "store_id"));
            case "storeAreas.php":
                return ok(list("areas", select(seed.getAsJsonArray("areas"), a -> true)));
            case "favoriteStores.php": {
                List<JsonObject> favorites = new ArrayList<>();
                for (int id : m.favorites) {
                    favorites.add(brief(stores.get(id)));
                }
                return ok(list("favorites", favorites));
            }
            case "addFavoriteStore.php":
                return addFavorite(m, num(req, "store_id"));
            case "deleteFavoriteStore.php":
                if (!m.favorites.remove(num(req, "store_id"))) {
                    return envelope(REQUEST_ERR, "The store is not one of your stores", null);
                }
                return envelope(SUCCESS, "OK", null);
            case "notices.php":
                return ok(list("notices", page(notices(m, num(req, "store_id"), null), req)));
            case "noticeInfo.php": {
                List<JsonObject> found = notices(m, null, num(req, "notice_id"));
                if (found.isEmpty()) {
                    return envelope(REQUEST_ERR, "No such notice", null);
                }
                m.seen.add("notice" + num(req, "notice_id"));
                return ok(found.get(0));
            }
            case "flyers.php":
                return ok(list("flyers", page(flyers(m, num(req, "store_id")), req)));
            case "readFlyer.php":
                return readFlyer(m, num(req, "flyer_id"));
            case "categories.php":
                return ok(list("categories", categories()));
            case "coupons.php":
                return ok(list("coupons", page(coupons(m, num(req, "category"), null, req.has("show_tag") && req.get("show_tag").getAsBoolean()), req)));
            case "couponInfo.php":
                return couponInfo(m, num(req, "coupon_id"));
            case "reserveCoupon.php":
                return reserveCoupon(m, str(req, "coupon_token"));
            case "coinBalance.php":
                return ok(balance(m));
            case "coinHistories.php":
                return ok(list("histories", page(histories(m, num(req, "year"), num(req, "month"), 1), req)));
            case "pastCoinHistories.php":
                return ok(list("histories", page(histories(m, num(req, "year"), num(req, "month"), 12), req)));
            case "notificationSettings.php":
                return ok(settings(m));
            case "updateNotificationSettings.php":
                return updateSettings(m, req);
            case "setDeviceToken.php":
            case "deleteDeviceToken.php": {
                String key = str(req, "push_common_key");
                if (key == null) {
                    return envelope(REQUEST_ERR, "push_common_key is required", null);
                }
                if (name.startsWith("set")) {
                    m.pushKeys.add(key);
                } else if (!m.pushKeys.remove(key)) {
                    return envelope(REQUEST_ERR, "The key is not registered", null);
                }
                return envelope(SUCCESS, "OK", null);
            }
            case "lotteryEntries.php":
                return ok(list("entries", lotteryEntries(m, num(req, "year"), num(req, "month"))));
            case "checkLotteryEntries.php": {
                JsonObject r = new JsonObject();
                r.addProperty("uuid", m.uuid);
                r.addProperty("lottery_history", !m.lotteryEntries.isEmpty());
                return envelope(SUCCESS, m.lotteryEntries.isEmpty() ? "No Data" : "exist", r);
            }
            case "checkLottery.php":
                return checkLottery(m, num(req, "check_new"));
            default:
                return envelope(REQUEST_ERR, "No such API: " + name, null);
        }
    }

    private static JsonObject brief(JsonObject store) {
        JsonObject o = new JsonObject();
        o.add("id", store.get("id"));
        o.add("name", store.get("name"));
        o.add("store_type", store.get("store_type"));
        return o;
    }

    private List<JsonObject> stores(JsonObject req) {
        Integer group = num(req, "store_group_id");
        Integer id = num(req, "store_id");
        Set<Integer> types = new LinkedHashSet<>();
        for (JsonElement t : array(req, "store_types")) {
            types.add(t.getAsInt());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if ((group == null || group == s.get("store_group_id").getAsInt())
                    && (id == null || id == s.get("id").getAsInt())
                    && (types.isEmpty() || types.contains(s.get("store_type").getAsInt()))) {
                out.add(brief(s));
            }
        }
        return out;
    }

    private JsonObject storeInfo(Integer id) {
        JsonObject store = stores.get(id);
        if (store == null) {
            return envelope(REQUEST_ERR, "No such store", null);
        }
        JsonObject info = store.deepCopy();
        info.remove("store_group_id");
        absolute(info, "image_file_path");
        absolute(info, "url");
        List<JsonObject> flyers = flyers(null, id);
        if (!flyers.isEmpty()) {
            info.add("flyer", flyers.get(0));
        }
        return ok(info);
    }

    private JsonObject addFavorite(Member m, Integer id) {
        if (!stores.containsKey(id)) {
            return envelope(REQUEST_ERR, "No such store", null);
        }
        if (m.favorites.contains(id)) {
            return envelope(REQUEST_ERR, "The store is already one of your stores", null);
        }
        if (m.favorites.size() >= MAX_FAVORITES) {
            return envelope(REQUEST_ERR, "Up to " + MAX_FAVORITES + " stores can be registered", null);
        }
        m.favorites.add(id);
        return envelope(SUCCESS, "OK", null);
    }

    private String storeName(JsonObject item) {
        JsonObject store = stores.get(item.get("store_id").getAsInt());
        return store == null ? "" : store.get("name").getAsString();
    }

    /** Newest first, as the seed lists them; is_new until the member has opened the item. */
    private List<JsonObject> notices(Member m, Integer storeId, Integer noticeId) {
        List<JsonObject> out = select(seed.getAsJsonArray("notices"), n ->
                (storeId == null || storeId == n.get("store_id").getAsInt())
                        && (noticeId == null || noticeId == n.get("id").getAsInt()));
        for (JsonObject n : out) {
            n.addProperty("store_name", storeName(n));
            n.addProperty("is_new", m.seen.contains("notice" + n.get("id").getAsInt()) ? 0 : 1);
        }
        return out;
    }

    private List<JsonObject> flyers(Member m, Integer storeId) {
        List<JsonObject> out = select(seed.getAsJsonArray("flyers"), f -> storeId == null || storeId == f.get("store_id").getAsInt());
        for (JsonObject f : out) {
            f.addProperty("store_name", storeName(f));
            f.addProperty("store_id", f.get("store_id").getAsString());
            f.addProperty("is_new", m != null && m.seen.contains("flyer" + f.get("id").getAsInt()) ? 0 : 1);
        }
        return out;
    }

    /** The first read of a flyer earns the member coins. */
    private JsonObject readFlyer(Member m, Integer id) {
        if (select(seed.getAsJsonArray("flyers"), f -> id != null && id == f.get("id").getAsInt()).isEmpty()) {
            return envelope(REQUEST_ERR, "No such flyer", null);
        }
        if (m.seen.add("flyer" + id)) {
            int coins = seed.get("flyer_read_coin").getAsInt();
            m.coinBalance += coins;
            m.lastUseDate = format(new Date(), DATE_TIME);
            JsonObject h = new JsonObject();
            h.addProperty("date", m.lastUseDate);
            h.addProperty("coin_bp", coins);
            h.addProperty("lotterybonus", 0);
            h.addProperty("couponbonus", 0);
            m.coinHistories.add(0, h);
        }
        return ok(balance(m));
    }

    private List<JsonObject> categories() {
        List<JsonObject> out = select(seed.getAsJsonArray("categories"), c -> true);
        for (JsonObject c : out) {
            c.addProperty("total_registered_coupons", select(seed.getAsJsonArray("coupons"),
                    k -> k.get("category").getAsInt() == c.get("id").getAsInt()).size());
        }
        return out;
    }

    private List<JsonObject> coupons(Member m, Integer category, Integer couponId, boolean showTag) {
        List<JsonObject> out = select(seed.getAsJsonArray("coupons"), c ->
                (category == null || category == c.get("category").getAsInt())
                        && (couponId == null || couponId == c.get("id").getAsInt()));
        for (JsonObject c : out) {
            int id = c.get("id").getAsInt();
            c.addProperty("store_name", storeName(c));
            c.addProperty("is_reserved", m.reserved.getOrDefault(id, 0) > 0 ? 1 : 0);
            if (showTag) {
                c.addProperty("is_new", m.seen.contains("coupon" + id) ? 0 : 1);
            }
            c.remove("contents");
        }
        return out;
    }

    private JsonObject couponInfo(Member m, Integer id) {
        List<JsonObject> found = coupons(m, null, id, false);
        if (found.isEmpty()) {
            return envelope(REQUEST_ERR, "No such coupon", null);
        }
        JsonObject info = found.get(0);
        info.add("contents", select(seed.getAsJsonArray("coupons"), c -> id == c.get("id").getAsInt()).get(0).get("contents"));
        String token = UUID.randomUUID().toString();
        couponTokens.put(token, new String[]{m.uuid, String.valueOf(id)});
        info.addProperty("coupon_token", token);
        absolute(info, "image_file_path");
        m.seen.add("coupon" + id);
        return ok(info);
    }

    private JsonObject reserveCoupon(Member m, String token) {
        String[] owner = token == null ? null : couponTokens.get(token);
        if (owner == null || !owner[0].equals(m.uuid)) {
            return envelope(REQUEST_ERR, "The coupon token is not valid", null);
        }
        int id = Integer.parseInt(owner[1]);
        JsonObject coupon = select(seed.getAsJsonArray("coupons"), c -> id == c.get("id").getAsInt()).get(0);
        int used = m.reserved.getOrDefault(id, 0);
        if (used >= coupon.get("usage_limit").getAsInt()) {
            return envelope(REQUEST_ERR, "The coupon has been used up", null);
        }
        couponTokens.remove(token);
        m.reserved.put(id, used + 1);
        return envelope(SUCCESS, "OK", null);
    }

    private JsonObject balance(Member m) {
        JsonObject b = new JsonObject();
        b.addProperty("coin_balance", m.coinBalance);
        b.addProperty("last_use_date", m.lastUseDate == null ? "" : m.lastUseDate);
        b.addProperty("expiration_day_from_last_use", seed.get("expiration_day_from_last_use").getAsInt());
        b.addProperty("uuid", m.uuid);
        return b;
    }

    /** The histories of the given number of months that end with year/month, newest first. */
    private List<JsonObject> histories(Member m, Integer year, Integer month, int months) {
        if (year == null || month == null) {
            throw new IllegalArgumentException("year and month are required");
        }
        int last = year * 12 + month - 1;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : m.coinHistories) {
            String date = h.get("date").getAsString();
            int at = Integer.parseInt(date.substring(0, 4)) * 12 + Integer.parseInt(date.substring(5, 7)) - 1;
            if (at <= last && at > last - months) {
                out.add(h);
            }
        }
        out.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        return out;
    }

    private JsonObject settings(Member m) {
        JsonObject s = new JsonObject();
        s.addProperty("uuid", m.uuid);
        String[] keys = {"recieve_coupon_push", "recieve_notice_push", "recieve_flyer_push", "recieve_lottery_push", "position_info_state"};
        for (int i = 0; i < keys.length; i++) {
            s.addProperty(keys[i], m.settings[i]);
        }
        return s;
    }

    private JsonObject updateSettings(Member m, JsonObject req) {
        String[] keys = {"recieve_coupon_push", "recieve_notice_push", "recieve_flyer_push", "recieve_lottery_push", "position_info_state"};
        int[] values = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Integer v = num(req, keys[i]);
            if (v == null || (v != 0 && v != 1)) {
                return envelope(REQUEST_ERR, keys[i] + " must be 0 or 1", null);
            }
            values[i] = v;
        }
        System.arraycopy(values, 0, m.settings, 0, values.length);
        return ok(settings(m));
    }

    private List<JsonObject> lotteryEntries(Member m, Integer year, Integer month) {
        String prefix = String.format("%04d-%02d-", year, month);
        List<JsonObject> out = new ArrayList<>();
        for (String date : m.lotteryEntries) {
            if (date.startsWith(prefix)) {
                JsonObject e = new JsonObject();
                e.addProperty("date", date);
                e.addProperty("year", year);
                e.addProperty("month", month);
                e.addProperty("uuid", m.uuid);
                out.add(e);
            }
        }
        return out;
    }

    /** check_new 1 gives a win not yet seen; 0 gives the win and marks it seen. */
    private JsonObject checkLottery(Member m, Integer checkNew) {
        JsonObject r = new JsonObject();
        r.addProperty("uuid", m.uuid);
        if (m.lotteryWin != null && (checkNew == null || checkNew == 0 || !m.lotteryWinSeen)) {
            for (Map.Entry<String, JsonElement> e : m.lotteryWin.entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
            absolute(r, "image_file_path");
            if (checkNew == null || checkNew == 0) {
                m.lotteryWinSeen = true;
            }
        }
        return ok(r);
    }

    // ------------------------------------------------------------------ web pages

    /** The sign-up form; a posted form makes the member and hands the app the user_regist link. */
    private void signUpPage(HttpExchange ex, Map<String, String> form) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !form.containsKey("mail_address")) {
            html(ex, 200, "Sign up", "<form method=\"post\"><input name=\"mail_address\" type=\"email\">"
                    + "<input name=\"password\" type=\"password\"><button type=\"submit\">Sign up</button></form>");
            return;
        }
        String mail = form.get("mail_address");
        String password = form.getOrDefault("password", "");
        if (byMail(mail) != null || password.length() < 8) {
            html(ex, 400, "Sign up", "<p>The e-mail address is taken or the password is too short.</p>");
            return;
        }
        Member m = new Member();
        m.uuid = UUID.randomUUID().toString();
        m.customerId = newCustomerId();
        m.mailAddress = mail;
        m.password = password;
        m.loginState = 1;
        members.add(m);
        redirect(ex, "user_regist", m);
    }

    /** Opened with the POST {"uuid"}; a posted form with a new e-mail changes it. */
    private void userInfoPage(HttpExchange ex, String body) throws IOException {
        Map<String, String> form = body.trim().startsWith("{") ? new HashMap<>() : form(body);
        String uuid = body.trim().startsWith("{") ? str(JsonParser.parseString(body).getAsJsonObject(), "uuid") : form.get("uuid");
        Member m = byUuid(uuid);
        if (m == null) {
            html(ex, 401, "Customer info", "<p>Unknown user.</p>");
            return;
        }
        if (form.containsKey("mail_address") && byMail(form.get("mail_address")) == null) {
            m.mailAddress = form.get("mail_address");
            redirect(ex, "user_info_change_ok", m);
            return;
        }
        html(ex, 200, "Customer info", "<p>Member " + m.customerId + "</p><form method=\"post\">"
                + "<input type=\"hidden\" name=\"uuid\" value=\"" + m.uuid + "\">"
                + "<input name=\"mail_address\" type=\"email\" value=\"" + (m.mailAddress == null ? "" : m.mailAddress) + "\">"
                + "<button type=\"submit\">Change</button></form>");
    }

    private static void redirect(HttpExchange ex, String host, Member m) throws IOException {
        ex.getResponseHeaders().set("Location", "welroro://" + host + "?UUID=" + m.uuid + "&CustomerID=" + m.customerId);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    // ------------------------------------------------------------------ e-receipts

    /** Exchanges a JWT signed with the client's HMAC secret for an access token. */
    private void receiptToken(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject conf = seed.getAsJsonObject("ireceipt");
        JsonObject error = new JsonObject();
        error.addProperty("error", "invalid_grant");
        if (!JWT_BEARER.equals(form.get("client_assertion_type")) || form.get("client_assertion") == null) {
            error.addProperty("error", "invalid_request");
            json(ex, 400, error);
            return;
        }
        Claims claims;
        try {
            SecretKey key = Keys.hmacShaKeyFor(conf.get("secret").getAsString().getBytes(StandardCharsets.UTF_8));
            claims = Jwts.parserBuilder().setSigningKey(key)
                    .requireIssuer(conf.get("client_id").getAsString())
                    .requireAudience(conf.get("audience").getAsString())
                    .build().parseClaimsJws(form.get("client_assertion")).getBody();
        } catch (JwtException | IllegalArgumentException e) {
            json(ex, 400, error);
            return;
        }
        Member m = null;
        for (Member each : members) {
            if (each.customerId.equals(claims.getSubject())) {
                m = each;
            }
        }
        if (m == null) {
            json(ex, 400, error);
            return;
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        receiptTokens.put(token, m.customerId);
        JsonObject r = new JsonObject();
        r.addProperty("token_type", "Bearer");
        r.addProperty("access_token", token);
        r.addProperty("expires_in", 3600L);
        json(ex, 200, r);
    }

    /** The member's e-receipts, for the bearer of a token issued for that member. */
    private void receiptView(HttpExchange ex, String memberId) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token == null || !memberId.equals(receiptTokens.get(token))) {
            html(ex, 401, "E-receipts", "<p>Not authorized.</p>");
            return;
        }
        StringBuilder rows = new StringBuilder("<ul>");
        for (Member m : members) {
            if (m.customerId.equals(memberId)) {
                for (JsonObject h : m.coinHistories) {
                    rows.append("<li>").append(h.get("date").getAsString()).append(": ")
                            .append(h.get("coin_bp").getAsInt()).append(" coins</li>");
                }
            }
        }
        html(ex, 200, "E-receipts", rows.append("</ul>").toString());
    }
}
