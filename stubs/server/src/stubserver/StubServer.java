package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Server stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers every call
 * the app makes, from the in-memory {@link Store} seeded by seed.json. The app reaches it through
 * the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so a request line holds
 * the whole URL; it is routed by its path (and by the "method" parameter on /api), whatever host
 * it names. Answers are {"code":0,"msg":"...","data":...}; the calls are in {@link Calls}.
 * Codes sent by SMS or e-mail are kept per phone or address and printed to stdout.
 * HTTPS calls come through its CONNECT port ({@link Tunnel}); the photo uploads' cloud is {@link Qiniu}.
 * <p>
 * seed.json holds a user (phone and account 13800138000, password 123456, a session with token
 * seed-session-1001 and refresh token rt-seed-session-1001), two organisations, student cards
 * 868120000000011/12 (and 13, not bound; 14 of type 2), vehicles 868120000000021 (online, with a
 * Bluetooth MAC) and 868120000000022 (offline), trips over the last three days (dated from the day the server starts), alarms, a
 * fence, setting forms and lists. Run alone: {@link #main}.
 */
public class StubServer {
    /** Codes the app checks (PROTOCOL.md). */
    public static final int OK = 0, TOKEN_EXPIRED = 405, WRONG_CODE = 10014, BAD_REFRESH = 10015,
            WRONG_PASSWORD = 12001, WRONG_IMAGE_CODE = 21002, DEVICE_OFFLINE = 10009,
            DEVICE_ANSWERED = 255, FAILED = 10001, WRONG_OLD_PASSWORD = 12002;
    public static final String TRUST_PASSWORD = Tunnel.TRUST_PASSWORD;

    final Store store = new Store("/stubserver/seed.json");
    final Gson gson = new Gson();
    final PrintStream out;
    /** access token -> userId, refresh token -> userId */
    final Map<String, String> tokens = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>();
    /** phone, e-mail or account -> the last code sent to it */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** stored files: path -> bytes (media, captcha pictures, uploads, the update package) */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Random random = new Random();
    private final HttpServer server;
    private final Calls calls;
    final Qiniu qiniu = new Qiniu(this);
    private final Tunnel tunnel;

    /** A failed call: its code, message and data (null unless the app reads one). */
    public static class Fail extends Exception {
        final int code;
        final Object data;

        public Fail(int code, String msg) {
            this(code, msg, JsonNull.INSTANCE);
        }

        public Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public StubServer(int port) throws IOException {
        this(port, System.out);
    }

    public StubServer(int port, PrintStream out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        calls = new Calls(this);
        List<String> httpsHosts = qiniu.hosts();
        httpsHosts.add("down.files-host.example"); // the language texts' address and hash
        tunnel = new Tunnel(this::handle, executor, httpsHosts);
    }

    public StubServer start() {
        server.start();
        tunnel.start();
        out.println("[stub-server] listening on 127.0.0.1:" + getPort() + ", CONNECT (https proxy) on 127.0.0.1:"
                + getTunnelPort() + ", its certificate in " + getTrustStore());
        return this;
    }

    public void stop() {
        server.stop(0);
        tunnel.stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The https proxy port: it answers CONNECT by tunnelling to the stand-in's TLS endpoint. */
    public int getTunnelPort() {
        return tunnel.getPort();
    }

    /** The trust store (PKCS12, password {@link #TRUST_PASSWORD}) with the TLS endpoint's certificate, made at start. */
    public File getTrustStore() {
        return tunnel.getTrustStore();
    }

    public Store getStore() {
        return store;
    }

    /** The last code sent to a phone, e-mail or account, or null. */
    public String codeFor(String to) {
        return codes.get(to);
    }

    /** Makes every access token unknown, so the next call is answered 405 (as when they expire). */
    public void expireTokens() {
        tokens.clear();
    }

    String newCode(String to, String what) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(to, code);
        out.println("[stub-server] " + what + " code for " + to + ": " + code);
        return code;
    }

    /** Checks a code sent to `to`; a wrong or missing one fails with WRONG_CODE. */
    void checkCode(String to, String code) throws Fail {
        if (code.isEmpty() || !code.equals(codes.get(to))) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
    }

    String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, Store.str(user, "userId"));
        return token;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = (uri.getRawPath() == null ? "/" : uri.getRawPath()).replaceAll("/{2,}", "/");
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(uri.getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> parts = new HashMap<>();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, parts);
            }
            out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " " + params.keySet());
            if (qiniu.serve(ex, path, params, parts)) {
                return;
            }
            Object answer = calls.route(path, params, parts);
            if (answer instanceof byte[]) {
                send(ex, 200, (byte[]) answer, "application/octet-stream");
            } else if (answer instanceof String) {
                send(ex, 200, ((String) answer).getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
            } else if (answer == null) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace(out);
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The JSON answer {"code":..,"msg":..,"data":..}. */
    JsonObject answer(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data == null ? "" : data));
        return o;
    }

    static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
            }
        }
    }

    /** Text fields go to params, file parts to parts (by field name). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (part.substring(0, head).contains("filename=")) {
                parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file store's hash of a file (its "Etag"): SHA-1 of each 4 MB block, URL-safe Base64. */
    static String etag(byte[] data) throws Exception {
        int block = 4 * 1024 * 1024, n = Math.max(1, (data.length + block - 1) / block);
        ByteArrayOutputStream sums = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(data, i * block, Math.min(block, data.length - i * block));
            sums.write(sha1.digest());
        }
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        if (n == 1) {
            tag.write(0x16);
            tag.write(sums.toByteArray());
        } else {
            tag.write(0x96);
            tag.write(MessageDigest.getInstance("SHA-1").digest(sums.toByteArray()));
        }
        return Base64.getUrlEncoder().encodeToString(tag.toByteArray());
    }

    /** Runs the server alone: java stubserver.StubServer [port] (default 8080). */
    public static void main(String[] args) throws Exception {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        Thread.currentThread().join();
    }
}
