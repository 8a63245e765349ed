/*
 * Stand-in for the SDK's two outside servers, which can't be had here:
 * - its API (https://api.vendor.example/api/, UrlBuilder.buildApiUrl): gettoken/ issues temporary
 *   credentials with an expiry, ppbeaconauth answers for the PP beacons it knows, getuserinfo
 *   returns the device's POI tags and member group, setpushtoken stores the push token
 *   (TokenSyncTask) and sendlog stores the posted logs (PpSendLogsTask);
 * - its S3 bucket (manager-v2-s3 in ap-northeast-1, served path-style under /manager-v2-s3/):
 *   stored gzip JSON objects (app_config, beacon, ppbeacon, geoarea and wifi lists, notice lists,
 *   inside-push lists) and ListObjectsV2 listings with paging, both behind an AWS Signature V4
 *   check against the credentials that gettoken/ issued.
 * Everything is kept in memory, seeded from stubs/src/server/resources/sdk/ (objects.txt maps the
 * bucket keys to their seed files).
 *
 * Start: java -cp <test class path> stubs.sdk.SdkStubServer [port, default 8091]; then point the
 * SDK at it with -Djp.evvetro.api.url=http://127.0.0.1:<port>/api/ and
 * -Djp.evvetro.s3.url=http://127.0.0.1:<port>/manager-v2-s3 (tests: pointSdkHere()).
 */
package stubs.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/** The SDK's API and S3 bucket, as described at the top of this file. */
public final class SdkStubServer {

    public static final String API_URL_PROPERTY = "jp.evvetro.api.url";
    public static final String S3_URL_PROPERTY = "jp.evvetro.s3.url";
    public static final String BUCKET = "manager-v2-s3";
    static final String REGION = "ap-northeast-1";

    /** An issued set of temporary credentials. */
    public static final class Session {
        public final String accessKeyId, secretAccessKey, sessionToken, appKey;
        public final long expiresAt;

        Session(String appKey, long expiresAt) {
            this.appKey = appKey;
            this.accessKeyId = "ASIA" + randomToken(8).toUpperCase(Locale.ROOT);
            this.secretAccessKey = randomToken(20);
            this.sessionToken = randomToken(32);
            this.expiresAt = expiresAt;
        }
    }

    private static final class StoredObject {
        final byte[] body;
        final long lastModified;
        final String etag;

        StoredObject(byte[] body, long lastModified) {
            this.body = body;
            this.lastModified = lastModified / 1000 * 1000;
            this.etag = "\"" + hex(digest("MD5", body)) + "\"";
        }
    }

    private final HttpServer server;
    private final JSONObject apps;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final TreeMap<String, StoredObject> objects = new TreeMap<>();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> userInfo = new ConcurrentHashMap<>();
    private final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    /** Continuation token -> last key of the page that issued it. */
    private final Map<String, String> continuations = new ConcurrentHashMap<>();
    /** Lifetime of issued credentials; STS allows up to 36 hours. */
    public volatile long credentialLifetimeMillis = 36L * 3600 * 1000;
    /** Largest page a listing returns, whatever max-keys asks (S3 caps it at 1000). */
    public volatile int maxPageSize = 1000;

    public SdkStubServer(int port) throws Exception {
        apps = new JSONObject(resource("apps.json"));
        for (String line : resource("objects.txt").split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2) {
                putObject(parts[0], resource(parts[1]));
            }
        }
        JSONObject users = new JSONObject(resource("userinfo.json"));
        for (java.util.Iterator<String> it = users.keys(); it.hasNext(); ) {
            String uuid = it.next();
            userInfo.put(uuid, users.getJSONObject(uuid));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ex -> handle(ex, true));
        server.createContext("/" + BUCKET + "/", ex -> handle(ex, false));
    }

    public static void main(String[] args) throws Exception {
        SdkStubServer stub = new SdkStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        stub.start();
        System.out.println("SDK stand-in server: -D" + API_URL_PROPERTY + "=" + stub.apiUrl()
                + " -D" + S3_URL_PROPERTY + "=" + stub.s3Url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String s3Url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + BUCKET;
    }

    /** Sets both system properties so that the SDK in this process talks to this server. */
    public void pointSdkHere() {
        System.setProperty(API_URL_PROPERTY, apiUrl());
        System.setProperty(S3_URL_PROPERTY, s3Url());
    }

    /** Stores (or replaces) an object, gzipping the JSON as the bucket holds it. */
    public void putObject(String key, String json) {
        synchronized (objects) {
            long now = System.currentTimeMillis();
            StoredObject old = objects.get(key);
            // A replaced object always gets a later Last-Modified, as on S3.
            if (old != null && now / 1000 * 1000 <= old.lastModified) {
                now = old.lastModified + 1000;
            }
            objects.put(key, new StoredObject(gzip(json.getBytes(StandardCharsets.UTF_8)), now));
        }
    }

    public String pushToken(String uuid) {
        return pushTokens.get(uuid);
    }

    public List<JSONObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** How many requests reached a path (e.g. "gettoken/" or an object key). */
    public int calls(String path) {
        Integer n = calls.get(path);
        return n == null ? 0 : n;
    }

    // ---- API ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex, boolean api) throws IOException {
        try {
            if (api) {
                handleApi(ex);
            } else {
                handleS3(ex);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private void handleApi(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        count(name);
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        JSONObject req;
        try {
            req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            sendJson(ex, status(4000, "malformed body"));
            return;
        }
        String appKey = req.optString("app_key");
        String uuid = req.optString("uuid");
        if (!apps.has(appKey) || !"android".equals(req.optString("os")) || uuid.isEmpty()) {
            sendJson(ex, status(4001, "unknown app or device"));
            return;
        }
        JSONObject app = apps.getJSONObject(appKey);
        switch (name) {
            case "gettoken/":
                Session s = new Session(appKey, System.currentTimeMillis() + credentialLifetimeMillis);
                sessions.put(s.accessKeyId, s);
                sendJson(ex, status(2000, "OK")
                        .put("access_key_id", s.accessKeyId)
                        .put("secret_access_key", s.secretAccessKey)
                        .put("session_token", s.sessionToken)
                        .put("expiration", utc("yyyy-MM-dd'T'HH:mm:ss'Z'", s.expiresAt)));
                return;
            case "ppbeaconauth":
                sendJson(ex, beaconAuth(appKey, app, req.optString("encrypted_packet")));
                return;
            case "getuserinfo":
                JSONObject info = userInfo.get(uuid);
                if (info == null) {
                    info = userInfo.get("default");
                }
                sendJson(ex, status(2000, "OK")
                        .put("poi_geoareatag_id", info.getJSONObject("poi_geoareatag_id"))
                        .put("member_group_id", info.getJSONArray("member_group_id")));
                return;
            case "setpushtoken":
                if (!req.has("token")) {
                    sendJson(ex, status(4000, "token missing"));
                    return;
                }
                if (req.isNull("token")) {
                    pushTokens.remove(uuid);
                } else {
                    pushTokens.put(uuid, req.getString("token"));
                }
                sendJson(ex, status(2000, "OK"));
                return;
            case "sendlog":
                JSONArray posted = req.optJSONArray("logs");
                if (posted == null || posted.length() == 0) {
                    sendJson(ex, status(4000, "no logs"));
                    return;
                }
                for (int i = 0; i < posted.length(); i++) {
                    logs.add(new JSONObject().put("uuid", uuid).put("log_type", req.optString("log_type"))
                            .put("log", posted.getString(i)));
                }
                sendJson(ex, status(2000, "OK").put("count", posted.length()));
                return;
            default:
                send(ex, 404, "text/plain", "no such API".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /**
     * A PP beacon is known when the first eight bytes of its 20-byte payload, in hex, are a
     * device id that the app's seed lists; the answer carries that beacon's keys from the app's
     * ppbeacon list.
     */
    private JSONObject beaconAuth(String appKey, JSONObject app, String packet) throws Exception {
        byte[] payload;
        try {
            payload = Base64.getDecoder().decode(packet);
        } catch (IllegalArgumentException e) {
            payload = new byte[0];
        }
        if (payload.length != 20) {
            return status(4002, "bad packet");
        }
        String deviceId = hex(java.util.Arrays.copyOf(payload, 8));
        String productNo = app.getJSONObject("ppbeacon_devices").optString(deviceId, null);
        if (productNo == null) {
            return status(4004, "unknown beacon");
        }
        StoredObject list;
        synchronized (objects) {
            list = objects.get("manager_v2/app_key/" + appKey + "/beacon/ppbeacon_list.json.gz");
        }
        JSONArray data = new JSONObject(new String(gunzip(list.body), StandardCharsets.UTF_8)).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject beacon = data.getJSONObject(i);
            if (productNo.equals(beacon.getString("product_no"))) {
                String now = utc("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                return status(2000, "OK").put("product_no", productNo)
                        .put("beaconkey", beacon.getString("beaconkey"))
                        .put("hashkey", beacon.getString("hashkey"))
                        .put("beacon_date", now).put("server_date", now);
            }
        }
        return status(4004, "unknown beacon");
    }

    // ---- S3 ----------------------------------------------------------------------------------

    private void handleS3(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        String key = URLDecoder.decode(path.substring(BUCKET.length() + 2), "UTF-8");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        count(key.isEmpty() ? "list" : key);
        if (!"GET".equals(ex.getRequestMethod())) {
            s3Error(ex, 405, "MethodNotAllowed", "GET only");
            return;
        }
        String denied = checkSignature(ex, path, query);
        if (denied != null) {
            s3Error(ex, 403, denied, denied);
            return;
        }
        if (key.isEmpty()) {
            if (!"2".equals(query.get("list-type"))) {
                s3Error(ex, 400, "InvalidArgument", "only ListObjectsV2 is served");
                return;
            }
            list(ex, query);
            return;
        }
        StoredObject obj;
        synchronized (objects) {
            obj = objects.get(key);
        }
        if (obj == null) {
            s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Last-Modified", httpDate(obj.lastModified));
        headers.put("ETag", obj.etag);
        send(ex, 200, "application/x-gzip", obj.body, headers);
    }

    /**
     * ListObjectsV2: keys under prefix in order, at most min(max-keys, maxPageSize) a page; a
     * continuation token resumes after the last key of the page that issued it.
     */
    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        String prefix = query.containsKey("prefix") ? query.get("prefix") : "";
        int maxKeys = maxPageSize;
        try {
            if (query.containsKey("max-keys")) {
                maxKeys = Math.min(maxKeys, Integer.parseInt(query.get("max-keys")));
            }
        } catch (NumberFormatException e) {
            s3Error(ex, 400, "InvalidArgument", "max-keys");
            return;
        }
        String after = query.get("start-after");
        String token = query.get("continuation-token");
        if (token != null) {
            after = continuations.get(token);
            if (after == null) {
                s3Error(ex, 400, "InvalidArgument", "The continuation token provided is incorrect");
                return;
            }
        }
        StringBuilder contents = new StringBuilder();
        int n = 0;
        boolean truncated = false;
        String last = null;
        synchronized (objects) {
            for (Map.Entry<String, StoredObject> e : (after == null ? objects : objects.tailMap(after, false)).entrySet()) {
                if (!e.getKey().startsWith(prefix)) {
                    continue;
                }
                if (n == maxKeys) {
                    truncated = true;
                    break;
                }
                StoredObject o = e.getValue();
                contents.append("<Contents><Key>").append(xml(e.getKey())).append("</Key><LastModified>")
                        .append(utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", o.lastModified)).append("</LastModified><ETag>")
                        .append(xml(o.etag)).append("</ETag><Size>").append(o.body.length)
                        .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
                last = e.getKey();
                n++;
            }
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>").append(BUCKET)
                .append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><KeyCount>").append(n)
                .append("</KeyCount><MaxKeys>").append(maxKeys).append("</MaxKeys><IsTruncated>").append(truncated)
                .append("</IsTruncated>");
        if (token != null) {
            body.append("<ContinuationToken>").append(xml(token)).append("</ContinuationToken>");
        }
        if (truncated) {
            // Opaque, like S3's: standard Base64 with its '+', '/' and '=' padding.
            byte[] random = new byte[32];
            RANDOM.nextBytes(random);
            String next = Base64.getEncoder().encodeToString(random);
            continuations.put(next, last);
            body.append("<NextContinuationToken>").append(next).append("</NextContinuationToken>");
        }
        body.append(contents).append("</ListBucketResult>");
        send(ex, 200, "application/xml", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * AWS Signature V4 over the Authorization header, as far as the SDK's GETs need: the key must
     * be one that gettoken/ issued, unexpired, with its session token, and the signature must
     * match the canonical request rebuilt from what arrived. Returns an S3 error code, or null.
     */
    private String checkSignature(HttpExchange ex, String rawPath, Map<String, String> query) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 ")) {
            return "AccessDenied";
        }
        Map<String, String> parts = new HashMap<>();
        for (String part : auth.substring(17).split(",")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2) {
                parts.put(kv[0], kv[1]);
            }
        }
        String[] scope = String.valueOf(parts.get("Credential")).split("/");
        String signedHeaders = parts.get("SignedHeaders");
        if (scope.length != 5 || signedHeaders == null || parts.get("Signature") == null
                || !REGION.equals(scope[2]) || !"s3".equals(scope[3]) || !"aws4_request".equals(scope[4])) {
            return "AuthorizationHeaderMalformed";
        }
        Session session = sessions.get(scope[0]);
        if (session == null) {
            return "InvalidAccessKeyId";
        }
        if (!session.sessionToken.equals(ex.getRequestHeaders().getFirst("x-amz-security-token"))) {
            return "InvalidToken";
        }
        if (System.currentTimeMillis() >= session.expiresAt) {
            return "ExpiredToken";
        }
        String amzDate = ex.getRequestHeaders().getFirst("x-amz-date");
        String payloadHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (amzDate == null || payloadHash == null || !amzDate.startsWith(scope[1])
                || !(";" + signedHeaders + ";").contains(";host;")) {
            return "AccessDenied";
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : query.entrySet()) {
            sorted.put(uriEncode(e.getKey()), uriEncode(e.getValue()));
        }
        StringBuilder canonicalQuery = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            canonicalQuery.append(canonicalQuery.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : signedHeaders.split(";")) {
            String value = ex.getRequestHeaders().getFirst(name);
            if (value == null) {
                return "AccessDenied";
            }
            canonicalHeaders.append(name).append(':').append(value.trim().replaceAll("\\s+", " ")).append('\n');
        }
        String canonicalRequest = ex.getRequestMethod() + "\n" + rawPath + "\n" + canonicalQuery + "\n"
                + canonicalHeaders + "\n" + signedHeaders + "\n" + payloadHash;
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope[1] + "/" + REGION + "/s3/aws4_request\n"
                + hex(digest("SHA-256", canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        byte[] key = hmac(("AWS4" + session.secretAccessKey).getBytes(StandardCharsets.UTF_8), scope[1]);
        key = hmac(hmac(hmac(key, REGION), "s3"), "aws4_request");
        String expected = hex(hmac(key, stringToSign));
        return expected.equals(parts.get("Signature")) ? null : "SignatureDoesNotMatch";
    }

    private void s3Error(HttpExchange ex, int code, String s3Code, String message) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + s3Code + "</Code><Message>"
                + xml(message) + "</Message></Error>";
        send(ex, code, "application/xml", body.getBytes(StandardCharsets.UTF_8), null);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private void count(String path) {
        calls.merge(path, 1, Integer::sum);
    }

    private static JSONObject status(int code, String message) throws Exception {
        return new JSONObject().put("status_code", code).put("message", message);
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, Map<String, String> headers)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    /** RFC 3986 encoding as SigV4 wants it: everything but unreserved characters. */
    private static String uriEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = SdkStubServer.class.getResourceAsStream("/sdk/" + name)) {
            if (in == null) {
                throw new IOException("missing seed file sdk/" + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) {
        try (InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(data))) {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String utc(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static String httpDate(long time) {
        return utc("EEE, dd MMM yyyy HH:mm:ss 'GMT'", time);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }
}
