// Stand-in for the app's two HTTP APIs (OpenApi basic and content services, the AI API) and its
// file host: a small server on the JDK's com.sun.net.httpserver that checks the request
// signatures with the stand-in keys, keeps what it is sent and answers from its own data files.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Start: {@code java -cp <classes>:<gson.jar> standin.server.StandInServer [--port N] [--data DIR]
 * [--keys FILE]}; the defaults are the port of src/main/assets/server.properties, stubs/server/data
 * and stubs/standin.properties. Paths: /basic/* and /content/* (OpenApi), /ai/* (AI API), other
 * GETs are files (data/files, uploads, results).
 */
public final class StandInServer {
    static final Gson GSON = new Gson();
    /** The three APIs; each takes only its own access key. */
    enum Api { BASIC, CONTENT, AI }

    /** Names of the stand-in key getters: access key, secret, API. */
    private static final String[][] KEY_PAIRS = {
            {"guestYS", "guestMM", "BASIC"}, {"guestXYS", "guestXMM", "CONTENT"}, {"guestCYS", "guestCMM", "AI"}};

    final Path dataDir;
    /** access key -> {secret, api} */
    private final Map<String, String[]> keys = new HashMap<>();
    /** Uploaded and generated files, served under /uploads/ and /results/. */
    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    final OpenApiRoutes openApi = new OpenApiRoutes(this);
    final AiRoutes ai = new AiRoutes(this);
    private HttpServer server;

    public StandInServer(Path dataDir, Properties keyValues) {
        this.dataDir = dataDir;
        for (String[] pair : KEY_PAIRS) {
            for (String variant : new String[]{"A", "B"}) {
                String key = keyValues.getProperty(pair[0] + variant);
                String secret = keyValues.getProperty(pair[1] + variant);
                if (key != null && secret != null) keys.put(key, new String[]{secret, pair[2]});
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i], args[i + 1]);
        int port = Integer.parseInt(opts.getOrDefault("--port", String.valueOf(settingsPort(Paths.get("src/main/assets/server.properties")))));
        StandInServer s = new StandInServer(Paths.get(opts.getOrDefault("--data", "stubs/server/data")),
                loadProperties(Paths.get(opts.getOrDefault("--keys", "stubs/standin.properties"))));
        s.startWhenFree(port);
        System.out.println("stand-in server on port " + s.port());
    }

    /** With the defaults, in this process (the start runner's -Dstart.server, the tests). */
    public static StandInServer start() throws IOException, InterruptedException {
        StandInServer s = new StandInServer(Paths.get("stubs/server/data"), loadProperties(Paths.get("stubs/standin.properties")));
        s.startWhenFree(settingsPort(Paths.get("src/main/assets/server.properties")));
        return s;
    }

    /** Another run may still hold the port for a while: waits up to 30 s for it. */
    void startWhenFree(int port) throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                start(port);
                return;
            } catch (java.net.BindException e) {
                if (i >= 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** The port of base_url in the app's settings file (the app and the server share it). */
    public static int settingsPort(Path settings) throws IOException {
        return URI.create(loadProperties(settings).getProperty("base_url")).getPort();
    }

    public static Properties loadProperties(Path file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** One request: its path below the API prefix, its parameters and files, the server's base URL. */
    static final class Call {
        String path;
        JsonObject biz = new JsonObject();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String base;

        String str(String name) {
            JsonElement e = biz.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int integer(String name, int fallback) {
            JsonElement e = biz.get(name);
            try {
                return e == null || e.isJsonNull() ? fallback : e.getAsInt();
            } catch (RuntimeException ex) {
                return fallback;
            }
        }
    }

    /** A refusal: a non-zero code in the envelope. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Api api = path.startsWith("/basic/") ? Api.BASIC : path.startsWith("/content/") ? Api.CONTENT
                    : path.startsWith("/ai/") || path.equals("/ai") ? Api.AI : null;
            if (api == null) {
                serveFile(ex, path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            boolean multipart = contentType.startsWith("multipart/");
            String signed = multipart ? ex.getRequestHeaders().getFirst("sysPara") : new String(body, StandardCharsets.UTF_8);
            if (!signatureValid(api, ex.getRequestHeaders().getFirst("P-Access-Key"), ex.getRequestHeaders().getFirst("sign"), signed)) {
                reply(ex, 403, api, 40001, "invalid signature", JsonNull.INSTANCE);
                return;
            }
            Call call = new Call();
            call.path = path.substring(path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1) + 1);
            call.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (multipart) {
                Multipart.parse(body, contentType, call.files);
            } else if (body.length > 0) {
                JsonElement biz = JsonParser.parseString(signed).getAsJsonObject().get("bizPara");
                if (biz != null && biz.isJsonObject()) call.biz = biz.getAsJsonObject();
            }
            JsonElement data;
            try {
                data = api == Api.AI ? ai.answer(call) : openApi.answer(api, call);
            } catch (Refused r) {
                reply(ex, 200, api, r.code, r.getMessage(), JsonNull.INSTANCE);
                return;
            }
            if (data == null) {
                reply(ex, 404, api, 404, "no such path", JsonNull.INSTANCE);
            } else {
                reply(ex, 200, api, 0, "success", data);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private boolean signatureValid(Api api, String accessKey, String sign, String signed) {
        String[] entry = accessKey == null ? null : keys.get(accessKey);
        if (entry == null || sign == null || signed == null || !entry[1].equals(api.name())) return false;
        return sign(accessKey, entry[0], signed).equals(sign);
    }

    /** base64 of the hex MD5 of key + secret + signed text, as the app's signers compute it. */
    static String sign(String accessKey, String secret, String signed) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((accessKey + secret + signed).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) hex.append(String.format("%02x", b));
            return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void reply(HttpExchange ex, int status, Api api, int code, String msg, JsonElement data) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        // the OpenApi envelope names the text msg, the AI API's message
        env.addProperty(api == Api.AI ? "message" : "msg", msg);
        env.add("data", data);
        send(ex, status, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = blobs.get(path.substring(1));
        if (bytes == null) {
            Path root = dataDir.resolve("files").normalize();
            Path file = root.resolve(path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            // the downloader asks for the size first
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A data file of the server with {base} set to this server's base URL. */
    JsonElement dataFile(String name, String base) {
        try {
            String text = new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{base}", base));
        } catch (IOException e) {
            return null;
        }
    }

    /** Minimal multipart/form-data reader: each part with a file name goes to files. */
    static final class Multipart {
        static void parse(byte[] body, String contentType, Map<String, byte[]> files) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            byte[] sep = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int pos = text.indexOf(boundary);
            while (pos >= 0) {
                int headStart = pos + boundary.length() + 2;
                if (headStart > text.length() || text.startsWith("--", pos + boundary.length())) break;
                int headEnd = text.indexOf("\r\n\r\n", headStart);
                int next = text.indexOf(new String(sep, StandardCharsets.ISO_8859_1), headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = text.substring(headStart, headEnd);
                String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                if (!name.equals(head)) {
                    ByteArrayOutputStream part = new ByteArrayOutputStream();
                    part.write(body, headEnd + 4, next - headEnd - 4);
                    files.put(name, part.toByteArray());
                }
                pos = next + 2;
            }
        }
    }
}
