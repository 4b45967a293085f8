// Stands in for the app's backend HTTP API (API, CDN, search, assets, web and Foursquare servers),
// which can't be had here: a small working replacement on the JDK's HTTP server, listening on the
// loopback address on a free port, with its data in memory (seeded from seed.json).
//
// Each of the app's Server.Type values has its own base path here (urlFor("API") ->
// http://<loopback>:<port>/api), so the app can point every type at this one server through
// Environment.addServer. Start: new StubServer().start(); stop(); or run main() for a manual look.
package com.ixlezo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    /** Server.Type name -> base path. */
    private static final String[][] BASES = {{"IXLEZO", "web"}, {"API", "api"}, {"CLOUDFRONT_API", "cdn-api"},
            {"SEARCH", "search"}, {"CLOUDFRONT_SEARCH", "cdn-search"}, {"MOBILE", "mobile"}, {"ASSETS", "assets"},
            {"FOURSQUARE", "foursquare"}, {"OFFLINE", "offline"}};
    /** Header that carries the signed-in user's token (IxlezoGsonRequest.HEADER_TOKEN). */
    static final String HEADER_TOKEN = "ixlezo_token";

    interface Handler {
        Object handle(Call c) throws IOException;
    }

    /** An error answer, with the body util/VolleyErrorUtils reads. */
    static final class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A body other than JSON (images, pages, tiles). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Part {
        String name, fileName, type;
        byte[] data;
    }

    /** One request: its server type, method, path, parameters, body and the user its token names. */
    final class Call {
        final String server, method;
        final List<String> segments;
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        JsonElement json;
        String token, userId;

        Call(String server, String method, List<String> segments) {
            this.server = server;
            this.method = method;
            this.segments = segments;
        }

        /** A path value, then a form field, a JSON body member or a query parameter. */
        String param(String key) {
            if (path.containsKey(key)) {
                return path.get(key);
            }
            if (form.containsKey(key)) {
                return form.get(key);
            }
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has(key)
                    && json.getAsJsonObject().get(key).isJsonPrimitive()) {
                return json.getAsJsonObject().get(key).getAsString();
            }
            return query.get(key);
        }

        String required(String key) {
            String value = param(key);
            if (value == null || value.trim().isEmpty()) {
                throw bad("Missing " + key);
            }
            return value.trim();
        }

        int number(String key, int fallback) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        double decimal(String key, double fallback) {
            try {
                return Double.parseDouble(param(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String url(String serverType, String relative) {
            return urlFor(serverType) + "/" + relative;
        }
    }

    private static final class Route {
        List<String> servers;
        String method;
        String[] pattern;
        boolean auth;
        Handler handler;
    }

    final Store store;
    private final List<Route> mRoutes = new ArrayList<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private volatile String mBaseUrl;

    /** A server over the data of stubs/server/seed.json. */
    public StubServer() throws IOException {
        this(loadSeed());
    }

    public StubServer(String seedJson) {
        store = new Store(JsonParser.parseString(seedJson).getAsJsonObject());
        new ApiRoutes(this);
        new SearchRoutes(this);
        new StreamRoutes(this);
        new OtherRoutes(this);
        new OfflineRoutes(this);
    }

    /** seed.json: from the class path, else from stubs/server under the working directory. */
    private static String loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in != null) {
            try {
                return new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        return new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
    }

    /** Starts listening on a free port of the loopback address; returns the root URL. */
    public synchronized String start() throws IOException {
        if (mServer == null) {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            mExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            mServer.setExecutor(mExecutor);
            mServer.createContext("/", this::serve);
            mServer.start();
            String host = mServer.getAddress().getAddress().getHostAddress();
            mBaseUrl = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + mServer.getAddress().getPort();
        }
        return mBaseUrl;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    /** The root URL, e.g. http://127.0.0.1:40123 (the last one while stopped). */
    public String getBaseUrl() {
        if (mBaseUrl == null) {
            throw new IllegalStateException("Not started");
        }
        return mBaseUrl;
    }

    /** The client config the assets host serves; tests change it in place. */
    public JsonObject config() {
        return store.config;
    }

    /** The base URL for a Server.Type name ("API", "SEARCH", ...), e.g. http://127.0.0.1:40123/api. */
    public String urlFor(String serverType) {
        for (String[] base : BASES) {
            if (base[0].equals(serverType)) {
                return getBaseUrl() + "/" + base[1];
            }
        }
        throw new IllegalArgumentException("Unknown server type " + serverType);
    }

    /** Registers a handler; servers is a comma list of Server.Type names, pattern a path with {name} parts. */
    void route(String servers, String method, String pattern, boolean auth, Handler handler) {
        Route r = new Route();
        r.servers = Arrays.asList(servers.split(","));
        r.method = method;
        r.pattern = pattern.split("/", -1);
        r.auth = auth;
        r.handler = handler;
        mRoutes.add(r);
    }

    static ApiError bad(String message) {
        return new ApiError(400, 4000, message);
    }

    static ApiError notFound(String what) {
        return new ApiError(404, 4040, what + " not found");
    }

    static ApiError forbidden(String message) {
        return new ApiError(403, 4033, message);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object result = dispatch(ex);
            if (result instanceof Reply) {
                status = ((Reply) result).status;
                type = ((Reply) result).type;
                body = ((Reply) result).body;
            } else {
                status = 200;
                body = (result == null ? new JsonObject() : (JsonElement) result).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = Views.o("ixlezo_code", e.code, "ixlezo_message", e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = Views.o("ixlezo_code", 5000, "ixlezo_message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String[] raw = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
        String server = null;
        for (String[] base : BASES) {
            server = base[1].equals(raw[0]) ? base[0] : server;
        }
        if (server == null) {
            throw notFound("Path");
        }
        List<String> segments = new ArrayList<>();
        for (int i = 1; i < raw.length; i++) {
            segments.add(decode(raw[i]));
        }
        Call c = new Call(server, ex.getRequestMethod().toUpperCase(Locale.US), segments);
        parseForm(ex.getRequestURI().getRawQuery(), c.query);
        readBody(ex, c);
        c.token = ex.getRequestHeaders().getFirst(HEADER_TOKEN);
        synchronized (store) {
            c.userId = c.token == null ? null : store.tokens.get(c.token);
            boolean pathKnown = false;
            for (Route r : mRoutes) {
                if (r.servers.contains(server) && matches(r.pattern, segments, c.path)) {
                    pathKnown = true;
                    if (r.method.equals(c.method)) {
                        if (r.auth && c.userId == null) {
                            throw new ApiError(401, 4010, c.token == null ? "Sign in first" : "Session expired, sign in again");
                        }
                        return r.handler.handle(c);
                    }
                }
                c.path.clear();
            }
            throw pathKnown ? new ApiError(405, 4050, "Method not allowed") : notFound("Path");
        }
    }

    private static boolean matches(String[] pattern, List<String> segments, Map<String, String> values) {
        boolean rest = pattern[pattern.length - 1].equals("*");
        if (rest ? segments.size() < pattern.length - 1 : segments.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (rest && i == pattern.length - 1) {
                StringBuilder tail = new StringBuilder();
                for (int j = i; j < segments.size(); j++) {
                    tail.append(j > i ? "/" : "").append(segments.get(j));
                }
                values.put("*", tail.toString());
            } else if (pattern[i].startsWith("{")) {
                values.put(pattern[i].substring(1, pattern[i].length() - 1), segments.get(i));
            } else if (!pattern[i].equals(segments.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                into.put(decode(pair), "");
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void readBody(HttpExchange ex, Call c) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), c);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            try {
                c.json = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw bad("Body is not JSON");
            }
        } else {
            parseForm(text, c.form);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call c) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                throw bad("Broken multipart body");
            }
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part.fileName != null) {
                c.files.put(part.name, part);
            } else {
                c.form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                return piece.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A size x size PNG: a disc in the given colour on a transparent ground. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            double r = size / 2.0;
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    boolean in = Math.hypot(x + 0.5 - r, y + 0.5 - r) <= r - 1;
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                    raw.write(in ? 0xff : 0);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(raw.toByteArray());
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size);
            header.put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(png, "IHDR", header.array());
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Runs the server until the process ends, printing the base URL of each server type. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        server.start();
        for (String[] base : BASES) {
            System.out.println(base[0] + " " + server.urlFor(base[0]));
        }
        Thread.currentThread().join();
    }
}
