/*
 * Backend stand-in (stubs/server): a small working replacement for the app's own backend and for
 * its tenants' content hosts, which can't be had here. One HTTP server on the loopback address
 * (the JDK's com.sun.net.httpserver, JSON with org.json) keeps its state in memory, seeded from
 * stubserver/seed.json. Paths:
 *   /api/...          the API (OrbitCache.apiBase = baseUrl() + "/api")
 *   /t/{domain}/...   the tenant's content host: manifest.json and the web files it lists
 *                     (config "protocol" = baseUrl() + "/t/", "second_Domain" = "")
 *   /files/{name}     asset, thumbnail, logo and upload files (public, exact Content-Length)
 *   /sentry/...       the error reports of the app's raven client (sentryDsn())
 * SMS codes and mails are written to the log, and kept for tests (lastCode, lastMail).
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
    private static final Pattern RELATIVE_TIME = Pattern.compile("(ms:)?now([+-]\\d+)([dhm])");

    final JSONObject db;
    final Map<String, byte[]> files = new HashMap<>();
    /** Pages of each generated PDF, by file name. */
    final Map<String, Integer> pages = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, String> lastMails = new HashMap<>();
    final Accounts accounts;
    final Content content;
    final UserData userData;
    final ErrorReports errorReports;
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one.
     */
    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[stub-server] listening on " + server.baseUrl());
        System.out.println("[stub-server] OrbitCache.apiBase = " + server.apiBase());
        System.out.println("[stub-server] config protocol = " + server.tenantProtocol() + ", second_Domain = \"\"");
    }

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            db = load();
        } catch (JSONException e) {
            throw new IOException("bad seed data", e);
        }
        accounts = new Accounts(this);
        content = new Content(this);
        userData = new UserData(this);
        errorReports = new ErrorReports(this);
        try {
            seedItems("collections", "items");
            seedItems("showcases", "content");
        } catch (JSONException e) {
            throw new IOException("bad seed data", e);
        }
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    /** The value for OrbitCache.apiBase. */
    public String apiBase() {
        return base + "/api";
    }

    /** The value for the config "protocol"; with "second_Domain" = "" the tenant host is this + domain. */
    public String tenantProtocol() {
        return base + "/t/";
    }

    /** The value for raven's "sentry.dsn" setting: events go to this server's error reports. */
    public String sentryDsn() {
        return base.replace("://", "://" + ErrorReports.KEY + ":secret@") + "/sentry/1";
    }

    /** The last SMS code sent to a mobile number (digits only, without country code), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(digits(mobile));
    }

    /** The last mail sent to an address, or null. */
    public synchronized String lastMail(String email) {
        return lastMails.get(email.toLowerCase());
    }

    /** Activates an account waiting for activation (by e-mail or mobile), with its tenant. */
    public synchronized void activate(String account) throws JSONException {
        JSONObject member = accounts.findMember(account);
        if (member == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        member.put("status", "active");
        JSONObject tenant = find("tenants", member.optString("tenantId"));
        if (tenant != null) {
            tenant.put("status", "active");
        }
    }

    /** The live state, for tests to read or change (for example a trial's account.expiredAt). */
    public JSONObject data() {
        return db;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private JSONObject load() throws IOException, JSONException {
        InputStream in = Server.class.getResourceAsStream("seed.json");
        JSONObject seed = (JSONObject) resolve(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        JSONObject specs = seed.getJSONObject("files");
        Iterator<String> names = specs.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject spec = specs.getJSONObject(name);
            files.put(name, Files.make(spec));
            if (spec.has("pdf")) {
                // One page image per PDF page, for the asset preview.
                pages.put(name, Files.pageCount(spec));
                for (int i = 1; i <= Files.pageCount(spec); i++) {
                    files.put(name + ".p" + i + ".png", Files.png(spec.optString("pageColour", "#DDDDDD")));
                }
            }
        }
        for (String list : new String[]{"uploads", "stats", "installations", "requests", "events"}) {
            if (!seed.has(list)) {
                seed.put(list, new JSONArray());
            }
        }
        return seed;
    }

    /**
     * Seed strings "file:NAME" become the file's URL, "now-3d" (d, h or m) a time that far from
     * now, and "ms:now-3d" the same time in epoch milliseconds.
     */
    private Object resolve(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONObject out = new JSONObject();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                out.put(key, resolve(object.get(key)));
            }
            return out;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray out = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                out.put(resolve(array.get(i)));
            }
            return out;
        } else if (value instanceof String) {
            String text = (String) value;
            if (text.startsWith("file:")) {
                return fileUrl(text.substring(5));
            }
            Matcher matcher = RELATIVE_TIME.matcher(text);
            if (matcher.matches()) {
                long unit = "d".equals(matcher.group(3)) ? 86400000L : "h".equals(matcher.group(3)) ? 3600000L : 60000L;
                long time = System.currentTimeMillis() + Long.parseLong(matcher.group(2)) * unit;
                return matcher.group(1) != null ? (Object) time : iso(time);
            }
        }
        return value;
    }

    /** Seed file items name their asset by id; they get the asset as the API sends it. */
    private void seedItems(String list, String key) throws JSONException {
        JSONArray array = list(list);
        for (int i = 0; i < array.length(); i++) {
            JSONArray items = array.getJSONObject(i).getJSONArray(key);
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (item.opt("asset") instanceof String) {
                    item.put("asset", content.asset(find("assets", item.getString("asset"))));
                    item.put("createdAt", array.getJSONObject(i).getString("createdAt"));
                    item.put("updatedAt", array.getJSONObject(i).getString("createdAt"));
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Req req = null;
        Reply reply;
        try {
            req = new Req(exchange);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Fail fail) {
            reply = Reply.error(fail.status, fail.code, fail.getMessage());
        } catch (JSONException e) {
            reply = Reply.error(400, 400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, 500, String.valueOf(e));
        }
        int status = reply.status;
        byte[] body = reply.body;
        Headers headers = exchange.getResponseHeaders();
        if (reply.etag != null) {
            putETag(headers, reply.etag);
            if (req != null && reply.etag.equals(req.header("If-None-Match"))) {
                status = 304;
                body = new byte[0];
            }
        }
        if (body.length > 0) {
            headers.set("Content-Type", reply.type);
        }
        System.out.println("[stub-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /**
     * com.sun.net.httpserver writes header names as "Etag"; the app looks the header up as "ETag",
     * the way servers send it, so that name goes into the header map unchanged.
     */
    @SuppressWarnings("unchecked")
    private static void putETag(Headers headers, String etag) {
        try {
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            long offset = unsafe.objectFieldOffset(Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(headers, offset);
            map.put("ETag", Collections.singletonList(etag));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply route(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/files/")) {
            return content.file(path.substring(7));
        } else if (path.startsWith("/t/")) {
            return content.tenantHost(path.substring(3));
        } else if ("POST".equals(r.method) && path.matches("/sentry/api/[^/]+/store/?")) {
            return errorReports.store(r, path.split("/")[3]);
        } else if (!path.startsWith("/api/")) {
            throw new Fail(404, 404, "not found");
        }
        String raw = path.substring(4);
        if ("GET".equals(r.method) && content.isDataFile(raw)) {
            return content.dataFile(r, raw);
        }
        String p = raw.length() > 1 && raw.endsWith("/") ? raw.substring(0, raw.length() - 1) : raw;
        switch (r.method + " " + p) {
            case "POST /user/login": return accounts.login(r);
            case "POST /user/requestLoginMobileVerify": return accounts.requestLoginCode(r);
            case "POST /user/loginByCode": return accounts.loginByCode(r);
            case "POST /user/logout": return accounts.logout(r);
            case "POST /leads": return accounts.leads(r);
            case "POST /user/selfRegister": return accounts.selfRegister(r);
            case "POST /user/checkin": return accounts.checkin(r);
            case "PUT /notify/installation": return accounts.installation(r);
            case "GET /user/profile": return accounts.profile(r);
            case "PUT /user/profile": return accounts.updateProfile(r);
            case "POST /user/verifyEmail": return accounts.verifyEmail(r);
            case "POST /user/setPassword": return accounts.setPassword(r);
            case "POST /user/resetPassword": return accounts.resetPassword(r);
            case "POST /user/forgot/verifyEmail": return accounts.forgotByEmail(r);
            case "POST /user/forgot/requestCode": return accounts.forgotRequestCode(r);
            case "POST /user/forgot/verifyCode": return accounts.forgotVerifyCode(r);
            case "POST /user/forgot/setPassword": return accounts.forgotSetPassword(r);
            case "POST /trial/upgrade": return accounts.trialUpgrade(r);
            case "POST /trial/feedback": return accounts.trialFeedback(r);
            case "GET /user/recentContacts": return userData.recentContacts(r);
            case "GET /sync/data": return content.syncData(r);
            case "GET /sync/assets": return content.syncAssets(r);
            case "GET /collection/collections": return userData.collections(r);
            case "POST /collection/collections": return userData.createCollection(r);
            case "GET /user/assets": return userData.uploads(r);
            case "POST /user/assets": return userData.upload(r);
            case "GET /announcement": return userData.announcements(r);
            case "POST /stats/events": return userData.stats(r);
            case "POST /share": return userData.share(r);
            case "GET /share": return userData.showcases(r);
            case "GET /showcase/recentLogs": return userData.recentLogs(r);
            default: break;
        }
        String[] s = p.substring(1).split("/");
        String head = s[0] + (s.length > 1 ? "/" + s[1] : "");
        String m = r.method;
        if (s.length == 3 && "GET".equals(m) && "user/tenant".equals(head)) {
            return accounts.tenant(r, s[2]);
        } else if (s.length == 3 && "GET".equals(m) && "user/verifyEmail".equals(head)) {
            return accounts.confirmEmail(s[2]);
        } else if (s.length == 4 && "POST".equals(m) && "user/forgot".equals(head) && "email".equals(s[2])) {
            return accounts.forgotEmailReset(r, s[3]);
        } else if (s.length == 3 && "PUT".equals(m) && "collection/collections".equals(head)) {
            return userData.updateCollection(r, s[2]);
        } else if (s.length == 3 && "DELETE".equals(m) && "collection/collections".equals(head)) {
            return userData.deleteCollection(r, s[2]);
        } else if (s.length == 3 && "DELETE".equals(m) && "user/assets".equals(head)) {
            return userData.deleteUpload(r, s[2]);
        } else if (s.length == 2 && "GET".equals(m) && "announcement".equals(s[0])) {
            return userData.readAnnouncement(r, s[1]);
        } else if (s.length == 3 && "GET".equals(m) && "assets".equals(s[0]) && "preview".equals(s[2])) {
            return content.preview(r, s[1]);
        } else if (s.length == 3 && "GET".equals(m) && "showcase".equals(s[0]) && "logs".equals(s[2])) {
            return userData.logs(r, s[1]);
        } else if (s.length == 4 && "GET".equals(m) && "share".equals(s[0]) && "showcase".equals(s[2])) {
            return userData.showcase(r, s[1], s[3]);
        } else if (s.length == 4 && "DELETE".equals(m) && "share".equals(s[0]) && "showcase".equals(s[2])) {
            return userData.revoke(r, s[1], s[3]);
        }
        throw new Fail(404, 404, "no such endpoint: " + r.method + " " + raw);
    }

    // Helpers shared by the handlers.

    /** Sends a mail: to the log, and kept for lastMail. */
    void mail(String to, String subject, String text) {
        lastMails.put(to.toLowerCase(), "Subject: " + subject + "\n\n" + text);
        System.out.println("[stub-server] mail to " + to + ": " + subject + ": " + text);
    }

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    JSONArray list(String name) throws JSONException {
        return db.getJSONArray(name);
    }

    JSONObject find(String list, String id) throws JSONException {
        JSONArray array = list(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString("_id").equals(id)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    void remove(String list, JSONObject item) throws JSONException {
        JSONArray array = list(list);
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.get(i) == item) {
                array.remove(i);
            }
        }
    }

    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, random.nextLong());
    }

    String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /** One request: method, decoded path, query, headers and body; member once authenticated. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final byte[] body;
        JSONObject member;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        JSONObject json() throws JSONException {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        int intQuery(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        String etag;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, value.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply ok(Object value) {
            return json(200, value);
        }

        static Reply error(int status, int code, String message) {
            JSONObject body = new JSONObject();
            try {
                body.put("code", code);
                body.put("message", message);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json(status, body);
        }

        /** Answers 304 when the request's If-None-Match matches. */
        Reply tagged() {
            etag = "\"" + md5(body) + "\"";
            return this;
        }
    }

    /** An error answer: HTTP status and the body {code, message}. */
    static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
