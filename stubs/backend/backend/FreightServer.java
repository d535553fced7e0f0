// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// a small HTTP server on 127.0.0.1. /app/<path> answers the app's API in the RetCode/RetMsg/Data
// envelope, /ext/<host>/<path> answers the vendor URLs the app rewrites to it, and any other GET
// serves an uploaded file.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class FreightServer {

    /** One API call as the handlers see it. */
    public static final class Call {
        public final Map<String, String> params = new LinkedHashMap<>();
        /** File parts of a multipart POST: part name -> bytes; fileNames: part name -> file name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public String body = "";
        public String token = "";
        /** The user of the token, set for calls that need one. */
        public JsonObject user;
        /** RetMsg of a successful answer; a handler may set it (some screens read a value from it). */
        public String retMsg = "成功";

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** A failure answered as RetCode/RetMsg (RetMsg is shown to the user). */
    public static final class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        /** Returns the Data: a JsonElement, a String, or null for none. */
        Object handle(Call c) throws Exception;
    }

    public static final int AUTH_FAILED = 401;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> api = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    private final Map<String, Handler> ext = new HashMap<>();
    /** API paths asked for that no handler serves, in the order asked. */
    public final List<String> unserved = new CopyOnWriteArrayList<>();
    private final Store store;
    private HttpServer http;
    private String host;
    private String filePrefix;
    /** The legacy screens' endpoints, whose order counts every profile answer carries. */
    LegacyEndpoints legacy;

    private FreightServer(Store store) {
        this.store = store;
    }

    public static FreightServer start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1:port (0 = a free port); its threads are daemon threads. */
    public static FreightServer start(int port) throws IOException {
        final FreightServer s = new FreightServer(Store.fromSeed());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "freight-backend");
            t.setDaemon(true);
            return t;
        }));
        s.http.createContext("/", s::serve);
        s.host = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        // The app cuts the first 28 characters off an upload URL to get the stored path.
        s.filePrefix = s.host + "filestore/".substring(0, 28 - s.host.length() - 1) + "/";
        new Endpoints(s, s.store);
        new Vendors(s, s.store);
        new AccountsEndpoints(s, s.store);
        new WalletEndpoints(s, s.store);
        new WaybillEndpoints(s, s.store);
        new CargoHallEndpoints(s, s.store);
        new ProfileEndpoints(s, s.store);
        new IdentityAndTrucksEndpoints(s, s.store);
        s.legacy = new LegacyEndpoints(s, s.store);
        // The dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(() -> s.http.start());
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public String apiBase() {
        return host + "app/";
    }

    public String redirectBase() {
        return host + "ext/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Full URL of a stored file; its first 28 characters are the part the app cuts off. */
    public String fileUrl(String relativePath) {
        return filePrefix + relativePath;
    }

    /** What the app sends back of an upload (a full URL or the cut path) as the stored path. */
    String storedPath(String url) {
        return url.startsWith(filePrefix) ? url.substring(filePrefix.length()) : url;
    }

    /** Registers an API path (matched case-insensitively); withUser: answer only a valid Token. */
    public void api(String path, boolean withUser, Handler h) {
        api.put(path.toLowerCase(Locale.ROOT), h);
        needsUser.put(path.toLowerCase(Locale.ROOT), withUser);
    }

    /** Registers a vendor URL prefix "<host>/<path>"; its handler returns the whole JSON answer. */
    public void ext(String hostAndPath, Handler h) {
        ext.put(hostAndPath.toLowerCase(Locale.ROOT), h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/app/")) {
                String key = path.substring(5).toLowerCase(Locale.ROOT);
                Handler h = api.get(key);
                if (h == null) {
                    System.out.println("[backend] no endpoint " + ex.getRequestMethod() + " " + path);
                    unserved.add(path.substring(5));
                    send(ex, 404, envelope(404, "接口不存在", null));
                    return;
                }
                Call c = readCall(ex);
                String answer;
                synchronized (store) {
                    try {
                        if (needsUser.get(key)) {
                            if (c.token.isEmpty()) {
                                throw new Fail(AUTH_FAILED, "未授权的请求");
                            }
                            c.user = store.userByToken(c.token);
                            if (c.user == null) {
                                throw new Fail(AUTH_FAILED, "无效的授权");
                            }
                        }
                        Object data = h.handle(c);
                        answer = envelope(0, c.retMsg, data);
                    } catch (Fail f) {
                        answer = envelope(f.code, f.getMessage(), null);
                    }
                }
                send(ex, 200, answer);
            } else if (path.startsWith("/ext/")) {
                String key = URLDecoder.decode(path.substring(5), "UTF-8").toLowerCase(Locale.ROOT);
                Handler h = null;
                int len = -1;
                for (Map.Entry<String, Handler> e : ext.entrySet()) {
                    if (key.startsWith(e.getKey()) && e.getKey().length() > len) {
                        h = e.getValue();
                        len = e.getKey().length();
                    }
                }
                if (h == null) {
                    System.out.println("[backend] no vendor stand-in for " + path);
                    send(ex, 404, "{\"error\":\"not found\"}");
                    return;
                }
                Call c = readCall(ex);
                Object answer;
                synchronized (store) {
                    answer = h.handle(c);
                }
                send(ex, 200, answer instanceof JsonElement ? GSON.toJson((JsonElement) answer) : String.valueOf(answer));
            } else {
                String rel = path.substring(1);
                byte[] data;
                synchronized (store) {
                    data = store.files.get(rel);
                    if (data == null && rel.indexOf('/') > 0) {
                        data = store.files.get(rel.substring(rel.indexOf('/') + 1));
                    }
                }
                if (data == null) {
                    send(ex, 404, "");
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", rel.endsWith(".png") ? "image/png" : "image/jpeg");
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, "服务器内部错误", null));
        } finally {
            ex.close();
        }
    }

    static String envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("RetCode", code);
        o.addProperty("RetMsg", msg);
        if (data instanceof JsonElement) {
            o.add("Data", (JsonElement) data);
        } else {
            o.addProperty("Data", data == null ? "" : data.toString());
        }
        return GSON.toJson(o);
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }

    /** Query parameters, then the body: multipart parts, a JSON object's members, or form fields. */
    private static Call readCall(HttpExchange ex) throws IOException {
        Call c = new Call();
        parseForm(ex.getRequestURI().getRawQuery(), c.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type, ex.getRequestHeaders().getFirst("Content-Type"), c);
        } else {
            c.body = new String(body, StandardCharsets.UTF_8);
            if (type.contains("x-www-form-urlencoded")) {
                parseForm(c.body, c.params);
            } else if (c.body.trim().startsWith("{")) {
                JsonObject o = JsonParser.parseString(c.body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    c.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        String token = ex.getRequestHeaders().getFirst("Token");
        if (token == null || token.isEmpty()) {
            token = c.params.containsKey("Token") ? c.params.get("Token") : c.param("token");
        }
        c.token = token;
        return c;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String lowerType, String type, Call c) {
        int b = lowerType.indexOf("boundary=");
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps bytes 1:1 to chars, so parts can be cut as text and turned back to bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        for (String part : all.split(java.util.regex.Pattern.quote(delim))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                c.files.put(name, bytes);
                c.fileNames.put(name, fileName);
            } else if (name != null) {
                c.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String attr) {
        String key = " " + attr + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + attr + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        FreightServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("freight backend stand-in: " + s.apiBase() + "  (vendor URLs: " + s.redirectBase() + ")");
        Thread.currentThread().join();
    }
}
