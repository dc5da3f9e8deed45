/*
 * Stand-in for the app's backend, used only by tests and the local run. A JDK HttpServer bound to
 * 127.0.0.1 that serves what the app fetches, computed from the small data set in
 * stubs/server/data (on the test classpath under server/): POST checkin (each body is kept in
 * checkins), sponsors.json, maps/index.json (code -> size of each maps/<code>.pmtiles present),
 * maps/<code>.pmtiles, app/update.json (the update info with its download url and size) and the
 * file it names, states.json (the states with a pack, with version and size) and
 * packs/<code>.json (one state's tax rate, stores with their deals for groups, products, prices with stock, deals, changes and
 * notices).
 */
package com.ixvalia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Serves every request through one handler that strips leading slashes from the path and picks a
 * route by exact name or pattern; any exception on the way becomes a 500 whose body is the
 * exception text, so a check-in body that is not a JSON object is answered 500 and not recorded.
 * start keeps one server per process: a later call ignores its port, returns the running server
 * and only sets the system property again, while stop clears it so the next start binds anew.
 * Files are read from disk on each request, and dataRoot first opens a zip file system when the
 * classpath copy sits in a jar. An empty body is sent with length -1, which HttpExchange takes as
 * no body.
 */
public final class StubServer {
    /** The system property the app's AppHelpers.baseUrl() reads; start() sets it. */
    public static final String PROPERTY = "pothole.baseUrl";

    /** Every check-in body posted, oldest first. */
    public static final List<String> checkins = Collections.synchronizedList(new ArrayList<>());

    private static StubServer running;

    public final HttpServer http;
    public final Path data;
    public final String baseUrl;

    private StubServer(HttpServer http, Path data) {
        this.http = http;
        this.data = data;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server once per process (port 0 picks a free port) and points the app at it. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer server = new StubServer(http, dataRoot());
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        System.setProperty(PROPERTY, running.baseUrl);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server at " + server.baseUrl + " (data " + server.data + ")");
    }

    /** The data directory: the property stubs.server.data, else server/ on the classpath. */
    static Path dataRoot() throws IOException {
        String dir = System.getProperty("stubs.server.data");
        if (dir != null) return Paths.get(dir);
        URL url = StubServer.class.getClassLoader().getResource("server/states.json");
        if (url == null) return Paths.get("stubs/server/data");
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.getFileSystem(uri);
                } catch (FileSystemNotFoundException e) {
                    FileSystems.newFileSystem(uri, Collections.emptyMap());
                }
            }
            return Paths.get(uri).getParent();
        } catch (Exception e) {
            throw new IOException("Can't open the stub data at " + url, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            if (path.equals("checkin")) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String body;
                try (InputStream in = ex.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                JsonParser.parseString(body).getAsJsonObject(); // a body that is no JSON object fails
                checkins.add(body);
                send(ex, 200, "application/json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("maps/index.json")) {
                JsonObject index = new JsonObject();
                for (Path p : list("maps")) {
                    String name = p.getFileName().toString();
                    if (name.endsWith(".pmtiles")) index.addProperty(name.substring(0, name.length() - 8), Files.size(p));
                }
                sendJson(ex, index);
            } else if (path.equals("app/update.json")) {
                JsonObject info = read("app/update.json").getAsJsonObject();
                Path file = data.resolve("app").resolve(info.get("file").getAsString());
                info.addProperty("url", baseUrl + "app/" + file.getFileName());
                info.addProperty("size", Files.size(file));
                sendJson(ex, info);
            } else if (path.equals("states.json")) {
                JsonArray out = new JsonArray();
                for (JsonElement e : read("states.json").getAsJsonArray()) {
                    JsonObject state = e.getAsJsonObject().deepCopy();
                    Path pack = data.resolve("packs").resolve(state.get("code").getAsString() + ".json");
                    if (!Files.exists(pack)) continue;
                    JsonObject packJson = JsonParser.parseString(Files.readString(pack)).getAsJsonObject();
                    state.addProperty("version", packJson.get("version").getAsInt());
                    state.addProperty("size", Files.size(pack));
                    state.addProperty("date", Files.getLastModifiedTime(pack).toMillis());
                    state.addProperty("stores", packJson.getAsJsonArray("stores").size());
                    state.addProperty("products", packJson.getAsJsonArray("products").size());
                    out.add(state);
                }
                sendJson(ex, out);
            } else if (path.equals("sponsors.json") || path.matches("maps/[A-Za-z]{2}\\.pmtiles")
                    || path.matches("packs/[A-Za-z]{2}\\.json") || path.matches("app/[\\w.-]+\\.apk")) {
                Path file = data.resolve(path);
                if (!Files.exists(file)) {
                    send(ex, 404, "text/plain", ("No " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String type = path.endsWith(".json") ? "application/json"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                send(ex, 200, type, Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", ("No " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Path> list(String dir) throws IOException {
        try (Stream<Path> s = Files.list(data.resolve(dir))) {
            List<Path> paths = new ArrayList<>(s.toList());
            paths.sort(null);
            return paths;
        }
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(file)));
    }

    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
